package com.kyview;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.jalnotra.adfill.ad.AdFillView;
import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.ad.OnAdListener;

/**
 * Stand-in for the ad SDK's banner layout, which no registry serves. It lays out the project's own
 * AdFillView for the key and is the listener that view calls: an ad it receives is reported as an
 * impression.
 */
public class AdViewLayout extends RelativeLayout implements OnAdListener {

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		AdFillView adFillView = new AdFillView(activity, key, 0, false, 0);
		adFillView.setOnAdListener(this);
		addView(adFillView);
	}

	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		((AdFillView) adView).reportImpression();
	}

	@Override
	public void onConnectFailed(KyAdBaseView adView, String reason) {
		Log.w("AdViewLayout", "no ad: " + reason);
	}

	@Override
	public void onAdClicked(KyAdBaseView adView, int flag) {
	}
}
