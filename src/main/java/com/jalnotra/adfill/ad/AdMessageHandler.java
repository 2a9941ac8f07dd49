/*
 * Relays each non-null Message arriving on this Handler to one KyAdBaseView through handlerMsgs.
 */
package com.jalnotra.adfill.ad;

import android.os.Handler;
import android.os.Message;

// Forwards messages to the ad view
final class AdMessageHandler extends Handler {
	private KyAdBaseView adView;

	AdMessageHandler(KyAdBaseView adView) {
		this.adView = adView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg != null)
			adView.handlerMsgs(msg);
	}
}
