package com.jalnotra.adfill.ad;

import android.view.View;

/**
 * Opens the ad's target URL on click and reports the click to the server only when the applied
 * request is not in test mode.
 */
final class AdClickListener implements View.OnClickListener {
	private AdFillView adView = null;

	AdClickListener(AdFillView adView) {
		this.adView = adView;
	}

	public final void onClick(View view) {		
		String url = adView.retAdBean.getTargetUrl();
		if (url != null) {
			adView.openWebBrowser(url);
			if (adView.applyAdBean.getTestMode() == 0) {
				adView.clickServer(1, 0, 1, adView.agent2);
			}
		}
	}
}
