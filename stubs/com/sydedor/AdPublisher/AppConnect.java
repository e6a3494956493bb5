// Stand-in for the ad SDK's client, which is not rebuilt here. It answers unpaid: the points
// balance starts at 0 and only a test's own call (setPoints) sets it; there is no ad wall to show.
package com.sydedor.AdPublisher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppConnect {
	private final SharedPreferences points;

	private AppConnect(Context context) {
		points = context.getSharedPreferences("AppConnect", Context.MODE_PRIVATE);
	}

	public static AppConnect getInstance(Context context) {
		context.startService(new Intent(context, AdsService.class));
		return new AppConnect(context);
	}

	public void setPoints(float amount) {
		points.edit().putFloat("points", amount).commit();
	}

	public void GetAmount(GetAmountNotifier notifier) {
		notifier.GetAmountResponse("积分", points.getFloat("points", 0));
	}

	public void SpendAmount(int amount, SpendNotifier notifier) {
		float held = points.getFloat("points", 0);
		if (held < amount) {
			notifier.GetSpendResponseFailed("积分不足");
		} else {
			setPoints(held - amount);
			notifier.GetSpendResponse("积分", held - amount);
		}
	}

	public void ShowAdsOffers() {
		AdLogger.info("DTN.AdPublisher", "ShowAdsOffers: this stand-in has no ad wall to show.");
	}
}
