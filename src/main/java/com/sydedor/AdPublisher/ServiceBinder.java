/*
 * Binder given to bound clients; it carries the AdsService through a package-visible field.
 */
package com.sydedor.AdPublisher;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final AdsService service;

	public ServiceBinder(AdsService service) {
		this.service = service;
	}
}
