/*
 * Robolectric tests of the ad banner view AdFillView against the local HTTP server in StubServer,
 * checking what the view shows and which requests reached the server. The server's requests list
 * keeps every request of the whole run, so a test first takes a count with count() and then waits
 * until that count grows. Tests steer the server through its static fields ad and adsDown, and
 * heard() collects the callbacks of a view built by newAd().
 */
package com.jalnotra.adfill.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylafen.dict.AppTestBase;
import com.cylafen.dict.R;
import com.cylafen.dict.TabActivity;
import com.jalnotra.adfill.util.Rotate3dAnimation;
import com.kyview.AdViewLayout;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The ad banner, with the stand-in ad server. */
public class AdBannerTest extends AppTestBase {

	/**
	 * Counts recorded requests containing the given text. Iterating a synchronized list needs the
	 * list's own lock, because the server adds entries from another thread meanwhile.
	 */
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
		// Baseline first: earlier tests' reports stay in the list, so only a rise proves this
		// banner reported.
		int displayed = count("GET /agent/display?");
		TabActivity activity = startApp();
		AdFillView ad = (AdFillView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0)).getChildAt(0);
		waitFor(() -> ad.findViewById(KyAdBaseView.TITLEID) != null && count("GET /agent/display?") > displayed);
		assertTrue(count("GET /agent/getAd?") > 0);
		assertNotNull(((ImageView) ad.findViewById(KyAdBaseView.ICONID)).getDrawable());
		assertNotNull(((ImageView) ad.findViewById(KyAdBaseView.BEHAVICONID)).getDrawable());
		Spanned title = (Spanned) ((TextView) ad.findViewById(KyAdBaseView.TITLEID)).getText();
		assertEquals("Learn German words", title.toString());
		// The default ad's title is "{Learn} German words": the braces must be gone and one red
		// ForegroundColorSpan must cover exactly "Learn".
		ForegroundColorSpan highlight = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, highlight.getForegroundColor());
		assertEquals("Learn", title.subSequence(title.getSpanStart(highlight), title.getSpanEnd(highlight)).toString());

		int clicked = count("GET /agent/click?");
		// The button icon must open AdviewWebView with the ad's al address and later send a click
		// report, which arrives asynchronously and so is waited for.
		ad.findViewById(KyAdBaseView.BEHAVICONID).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdviewWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://ads.example/landing.html", page.getStringExtra("adviewurl"));
		waitFor(() -> count("GET /agent/click?") > clicked);

		// An .apk address must start DownloadService with the address in adview_url, not a page.
		ad.openWebBrowser("http://ads.example/app.apk");
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://ads.example/app.apk", download.getStringExtra("adview_url"));

		ViewGroup detailBanner = (ViewGroup) openDetail("Haus").findViewById(R.id.adLayout);
		assertTrue(detailBanner.getChildAt(0) instanceof AdViewLayout);
	}

	/** What the listener of the ad view hears, until a first answer and a while after it. */
	private static List<String> heard(AdFillView ad) throws Exception {
		List<String> heard = new ArrayList<String>();
		ad.setOnAdListener(new OnAdListener() {
			public void onReceivedAd(KyAdBaseView adView) {
				heard.add("received");
			}

			public void onConnectFailed(KyAdBaseView adView, String reason) {
				heard.add(reason);
			}

			public void onAdClicked(KyAdBaseView adView, int flag) {
			}
		});
		// Returns after the first callback plus 200 ms and a run of the main looper's pending
		// tasks, so a late second callback is also caught; callers compare the result with a
		// one-element list.
		waitFor(() -> !heard.isEmpty());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return heard;
	}

	private static AdFillView newAd(int refreshTime) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdFillView ad = new AdFillView(activity, "key", 0, false, refreshTime);
		activity.setContentView(ad);
		return ad;
	}

	@Test
	public void eachFailedAdRequestReachesTheListenerOnce() throws Exception {
		// With adsDown every /agent/ request gets 503, so the only callback must be NO_FILL.
		StubServer.adsDown = true;
		assertEquals(Collections.singletonList("NO_FILL"), heard(newAd(0)));
		StubServer.adsDown = false;
		// a full image that can't be loaded is not received first
		StubServer.ad = "{\"at\":0,\"api\":[\"gone.jpg\"],\"giu\":\"http://ads.example/agent/img/\"}";
		// gone.jpg doesn't end in .png, so its image request gets 404 and CREATE_BITMAP_FAILED
		// must come without a received before it.
		assertEquals(Collections.singletonList("CREATE_BITMAP_FAILED"), heard(newAd(0)));
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	public void fullImageFillsTheBannerAndTurnsToTheSecondAfterTheRefreshTime() throws Exception {
		// Two image names in one api entry, split by a comma; with refreshTime 10000 the view
		// should turn to the second image with a Rotate3dAnimation after 10 s.
		StubServer.ad = "{\"at\":0,\"api\":[\"one.png,two.png\"],\"giu\":\"http://ads.example/agent/img/\",\"adl\":\"banner\"}";
		AdFillView ad = newAd(10000);
		assertEquals(Collections.singletonList("received"), heard(ad));
		assertTrue(ad.adWidth > 0 && ad.adHeight > 0);
		assertEquals(ad.adWidth, ((ImageView) ad.findViewById(KyAdBaseView.ICONID)).getDrawable().getIntrinsicWidth());
		// At 1 s there is no animation yet; 9 more seconds reach the 10 s refresh time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ad.getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(ad.getAnimation() instanceof Rotate3dAnimation);
	}

	@Test
	public void titleFlipsFromItsOwnPlaceWhereverTheBannerIs() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdFillView ad = new AdFillView(activity, "key", 0, false, 0);
		FrameLayout screen = new FrameLayout(activity);
		// The 100 px top padding moves the banner off the screen top; the flip's first frame must
		// still have no Y translation.
		screen.setPadding(0, 100, 0, 0);
		screen.addView(ad);
		activity.setContentView(screen);
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 300);
		assertEquals(Collections.singletonList("received"), heard(ad));
		Animation flip = ((AnimationSet) ad.findViewById(KyAdBaseView.TITLEID).getAnimation()).getAnimations().get(0);
		// Start time 0 and current time at the start offset sample the flip at progress 0.
		flip.initialize(1, 1, 1, 1);
		Transformation start = new Transformation();
		flip.setStartTime(0);
		flip.getTransformation(flip.getStartOffset(), start);
		float[] values = new float[9];
		start.getMatrix().getValues(values);
		assertEquals(0, values[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void adWithoutDisplayAddressIsStillReportedAndClicked() throws Exception {
		// Without the adl field the display report must still be sent and a click must still send
		// a request containing "&adl=".
		StubServer.ad = StubServer.AD.replace(",\"adl\":\"banner\"", "");
		int displayed = count("GET /agent/display?");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdViewLayout layout = new AdViewLayout(activity, "key");
		activity.setContentView(layout);
		AdFillView ad = (AdFillView) layout.getChildAt(0);
		waitFor(() -> count("GET /agent/display?") > displayed);
		int clicked = count("&adl=");
		ad.findViewById(KyAdBaseView.BEHAVICONID).performClick();
		waitFor(() -> count("&adl=") > clicked);
	}

	@Test
	public void refusedReportIsSentAgainAtMostAsOftenAsAllowed() throws Exception {
		StubServer.adsDown = true;
		AdFillView ad = new AdFillView(Robolectric.buildActivity(Activity.class).setup().get(), "key", 0, false, 0);
		// nanoTime makes the content unique, so count() sees only this test's sends.
		String content = "adi=retry" + System.nanoTime();
		AdFillView.ReportSendTask report = ad.new ReportSendTask(content, "http://ads.example/agent/display?");
		report.run();
		assertEquals(1, count(content));
		for (int sent = 2; sent <= 4; sent++) {
			// Each LoadTriggerTask on the same refused report sends it again, up to 4 sends; each
			// send is awaited before the next trigger.
			new LoadTriggerTask(report).run();
			final int expected = sent;
			waitFor(() -> count(content) == expected);
		}
		// A new task for content already sent 4 times sends nothing more.
		ad.new ReportSendTask(content, "http://ads.example/agent/display?").run();
		assertEquals(4, count(content));
	}

	@Test
	public void postAndGetReturnTheAnswerOrNullWhenRefused() throws Exception {
		AdFillView ad = new AdFillView(Robolectric.buildActivity(Activity.class).setup().get(), "key", 0, false, 0);
		// Any /agent/ path but getAd and images answers {"res":1}; getResponse puts the content
		// after the address as its query. Refused with 503, both methods return null instead of
		// throwing.
		assertEquals("{\"res\":1}", ad.postResponse(StubServer.url("/agent/click"), "adi=1&ca=0"));
		assertEquals("{\"res\":1}", ad.getResponse(StubServer.url("/agent/display?"), "adi=1&ca=0"));
		assertTrue(StubServer.requests.contains("GET /agent/display?adi=1&ca=0"));
		StubServer.adsDown = true;
		assertNull(ad.postResponse(StubServer.url("/agent/click"), "adi=1&ca=0"));
		assertNull(ad.getResponse(StubServer.url("/agent/display?"), "adi=1&ca=0"));
	}
}
