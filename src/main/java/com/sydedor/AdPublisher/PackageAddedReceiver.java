/*
 * When a package-added broadcast arrives, hands the package to the worker thread, but only if a
 * feedback address was recorded for it.
 */
package com.sydedor.AdPublisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 被关注的应用安装后，交给后台线程反馈激活
public class PackageAddedReceiver extends BroadcastReceiver {
	private AdsService service;

	public PackageAddedReceiver(AdsService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent data is a package: URI, so its scheme-specific part is the bare package name.
		String packageName = intent.getData().getSchemeSpecificPart();
		// Takes the recorded address out of service.cache; a package with nothing recorded gives
		// null and is skipped.
		String feedbackUrl = this.service.cache.remove(packageName);
		if (feedbackUrl != null) {
			this.service.worker.report(packageName, feedbackUrl);
		}
	}
}
