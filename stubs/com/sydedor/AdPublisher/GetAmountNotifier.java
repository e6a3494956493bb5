// Stand-in for the ad SDK's client (not rebuilt): how it answers a balance request.
package com.sydedor.AdPublisher;

public interface GetAmountNotifier {
	void GetAmountResponse(String currencyName, float amount);

	void GetAmountResponseFailed(String error);
}
