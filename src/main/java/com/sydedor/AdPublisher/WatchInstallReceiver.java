/*
 * Records which package to report and where, from a broadcast's package_name and feedback_url
 * extras, for PackageAddedReceiver to use once that package is installed.
 */
package com.sydedor.AdPublisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 记下广告应用的包名和它的激活反馈地址
public class WatchInstallReceiver extends BroadcastReceiver {
	private AdsService service;

	public WatchInstallReceiver(AdsService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("package_name");
		String feedbackUrl = intent.getStringExtra("feedback_url");
		// Both extras are passed on unchecked, so a missing one reaches the cache as null.
		this.service.cache.put(packageName, feedbackUrl);
		AdLogger.info("DTN.AdPublisher", "WatchInstall " + packageName);
	}
}
