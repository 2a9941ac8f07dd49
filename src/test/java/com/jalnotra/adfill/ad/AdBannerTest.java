package com.jalnotra.adfill.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylafen.dict.AppTestBase;
import com.cylafen.dict.R;
import com.cylafen.dict.TabActivity;
import com.kyview.AdViewLayout;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The ad banner, with the stand-in ad server. */
public class AdBannerTest extends AppTestBase {

	private static int count(String request) {
		int count = 0;
		synchronized (StubServer.requests) {
			for (String r : StubServer.requests) {
				if (r.contains(request)) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void bannerShowsTheAdReportsItAndOpensItOnClick() throws Exception {
		int displayed = count("GET /agent/display?");
		TabActivity activity = startApp();
		AdFillView ad = (AdFillView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0)).getChildAt(0);
		waitFor(() -> ad.findViewById(KyAdBaseView.TITLEID) != null && count("GET /agent/display?") > displayed);
		assertTrue(count("GET /agent/getAd?") > 0);
		assertNotNull(((ImageView) ad.findViewById(KyAdBaseView.ICONID)).getDrawable());
		assertNotNull(((ImageView) ad.findViewById(KyAdBaseView.BEHAVICONID)).getDrawable());
		Spanned title = (Spanned) ((TextView) ad.findViewById(KyAdBaseView.TITLEID)).getText();
		assertEquals("Learn German words", title.toString());
		ForegroundColorSpan highlight = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, highlight.getForegroundColor());
		assertEquals("Learn", title.subSequence(title.getSpanStart(highlight), title.getSpanEnd(highlight)).toString());

		int clicked = count("GET /agent/click?");
		ad.findViewById(KyAdBaseView.BEHAVICONID).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdviewWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://ads.example/landing.html", page.getStringExtra("adviewurl"));
		waitFor(() -> count("GET /agent/click?") > clicked);

		ad.openWebBrowser("http://ads.example/app.apk");
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://ads.example/app.apk", download.getStringExtra("adview_url"));

		ViewGroup detailBanner = (ViewGroup) openDetail("Haus").findViewById(R.id.adLayout);
		assertTrue(detailBanner.getChildAt(0) instanceof AdViewLayout);
	}

	@Test
	public void failedAdRequestReachesTheListener() throws Exception {
		StubServer.adsDown = true;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdFillView ad = new AdFillView(activity, "key", 0, false, 0);
		List<String> failures = new ArrayList<String>();
		ad.setOnAdListener(new OnAdListener() {
			public void onReceivedAd(KyAdBaseView adView) {
			}

			public void onConnectFailed(KyAdBaseView adView, String reason) {
				failures.add(reason);
			}

			public void onAdClicked(KyAdBaseView adView, int flag) {
			}
		});
		waitFor(() -> !failures.isEmpty());
		assertEquals("NO_FILL", failures.get(0));
	}

	@Test
	public void refusedReportIsSentAgainAtMostAsOftenAsAllowed() throws Exception {
		StubServer.adsDown = true;
		AdFillView ad = new AdFillView(Robolectric.buildActivity(Activity.class).setup().get(), "key", 0, false, 0);
		String content = "adi=retry" + System.nanoTime();
		AdFillView.ReportSendTask report = ad.new ReportSendTask(content, "http://ads.example/agent/display?");
		report.run();
		assertEquals(1, count(content));
		for (int sent = 2; sent <= 4; sent++) {
			new LoadTriggerTask(report).run();
			final int expected = sent;
			waitFor(() -> count(content) == expected);
		}
		ad.new ReportSendTask(content, "http://ads.example/agent/display?").run();
		assertEquals(4, count(content));
	}

	@Test
	public void postAndGetReturnTheAnswerOrNullWhenRefused() throws Exception {
		AdFillView ad = new AdFillView(Robolectric.buildActivity(Activity.class).setup().get(), "key", 0, false, 0);
		assertEquals("{\"res\":1}", ad.postResponse(StubServer.url("/agent/click"), "adi=1&ca=0"));
		assertEquals("{\"res\":1}", ad.getResponse(StubServer.url("/agent/display?"), "adi=1&ca=0"));
		assertTrue(StubServer.requests.contains("GET /agent/display?adi=1&ca=0"));
		StubServer.adsDown = true;
		assertNull(ad.postResponse(StubServer.url("/agent/click"), "adi=1&ca=0"));
		assertNull(ad.getResponse(StubServer.url("/agent/display?"), "adi=1&ca=0"));
	}
}
