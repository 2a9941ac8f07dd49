package com.kyview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Stand-in for the ad SDK's web page activity, which no registry serves: it shows the address in
 * the extra adviewurl in a plain WebView.
 */
public class AdviewWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("adviewurl"));
	}
}
