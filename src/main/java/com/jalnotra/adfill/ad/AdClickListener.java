package com.jalnotra.adfill.ad;

import android.view.View;

/**
 * Opens the ad's target URL on click and reports the click to the server only when the applied
 * bean's density is 0.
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
			if (adView.applyAdBean.getDensity() == 0) {
				adView.clickServer(1, 0, 1, adView.agent2);
			}
		}
	}
}
