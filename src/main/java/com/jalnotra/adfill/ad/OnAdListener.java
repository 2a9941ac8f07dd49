/*
 * Receives ad-view events: ad received, connection failure with reason, and click.
 */
package com.jalnotra.adfill.ad;

public interface OnAdListener {
	void onReceivedAd(KyAdBaseView adView);

	void onConnectFailed(KyAdBaseView adView, String reason);

	void onAdClicked(KyAdBaseView adView, int flag);
}
