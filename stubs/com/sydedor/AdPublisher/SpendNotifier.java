// Stand-in for the ad SDK's client (not rebuilt): how it answers a request to spend points.
package com.sydedor.AdPublisher;

public interface SpendNotifier {
	void GetSpendResponse(String currencyName, float amount);

	void GetSpendResponseFailed(String error);
}
