/*
 * Requests one ad over HTTP on a background thread, turns the JSON reply into an AdBean and a list
 * of AdInfo, loads images for the first ad, and posts a receive-OK or error message. handlerMsgs
 * then builds the child views through initLayout and fills them. For INTERLINK ads it starts an
 * endless title/subtitle flip animation, and for full images it schedules a delayed rotation.
 * Clicks come in through onAdClick or onClick and reach clickEvent, which sends a click report and
 * runs the ad's action; reportImpression sends display reports. The loader thread writes adsBean,
 * retAdBean and the bitmaps, which the handler and click paths read afterwards, so none of them
 * may be used before a fill has arrived.
 */
package com.jalnotra.adfill.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.adfill.view.GifImageView;
import com.jalnotra.adfill.view.TextUtils2;
import com.jalnotra.adfill.util.AdUtils;
import com.kyview.DownloadService;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFillView extends KyAdBaseView implements View.OnClickListener {
	/**
	 * Being false, the static block below keeps the production endpoints; it is read only once, at
	 * class initialisation.
	 */
	private static boolean isTest = false;

	private static final int ADVIEW = 1;
	private static final int ADS_BAIDU = 2;
	private static final int ADS_LIMEI = 4;

	// -----------------------ApplyFields------AdResponse--------------------------------------------------
	AdRequestInfo applyAdBean = null;
	/**
	 * Ads parsed from the reply's "ad" array; only the element at index 0 is ever shown.
	 */
	private ArrayList adsBeanList = null;
	/**
	 * The ad being shown. It stays null until AdLoadTask finds a fill, and handlerMsgs, the click
	 * paths and reportImpression all read it.
	 */
	private AdInfo adsBean = null;
	/**
	 * Top-level reply. Its display mode is copied into every parsed AdInfo, and its ad type is
	 * sent as "sgt" in each report, so getContent needs it non-null.
	 */
	AdBean retAdBean = null;
	/**
	 * Static and shared by every instance: maps a report's content string to how many times it has
	 * been resent. Access is guarded by the AdFillView.class lock.
	 */
	private static HashMap reportMaps;
	// ------------------------------------Images-------------------------------------------------
	private Bitmap bitmap = null;
	/**
	 * Second image of a multi-image full-image ad, mirrored horizontally, and handed to
	 * RotateBitmapTask.
	 */
	private Bitmap secondBitmap = null;
	/**
	 * Optional action icon for INTERLINK and MIXED ads; whether it is null decides which click
	 * path handles taps.
	 */
	private Bitmap behavBitmap = null;
	/**
	 * Icon sizes in pixels, set by createBitmap. initLayout subtracts them from the ad width to
	 * size the text area.
	 */
	private int behavIconSize = 0;
	private int iconSize = 0;
	private Context context = null;

	/**
	 * Endpoints for the ad request, click reports and display reports. praseFromAds overwrites the
	 * click and display ones for every instance when an ad carries a "su" server address.
	 */
	private static String adfillAddr = "http://ads.example/agent/getAd?";
	private static String adfillAgent1 = "http://ads.example/agent/click?";
	static String agent2 = "http://ads.example/agent/display?";
	private static String adfillAddr_test = "http://staging.ads.example/agent/getAd?";
	private static String adfillAgent1_test = "http://staging.ads.example/agent/click?";
	private static String adfillAgent2_test = "http://staging.ads.example/agent/display?";

	/**
	 * Single values matched one at a time by clickEvent's switch on the ad's "act" field.
	 */
	private static final int ACT_OPENWEB = 1;
	private static final int ACT_DOWNLOAD = 2;
	private static final int ACT_OPENMAP = 4;
	private static final int ACT_SENDMSG = 8;
	private static final int ACT_SENDEMAIL = 16;
	private static final int ACT_CALL = 32;
	private static final int ACT_PALYVIDEO = 64;
	
	/**
	 * Vertical slide distance in pixels for the text flip. handlerMsgs overwrites this static with
	 * adHeight - 1, so the last ad shown sets it for all instances.
	 */
	public static int ANIM_OFF = 30;
	/**
	 * Phases of TextFlipListener; each animation end moves the phase along UP_OUT, UP_IN,
	 * DOWN_OUT, DOWN_IN and back to UP_OUT.
	 */
	private static final int UP_OUT = 0;
	private static final int UP_IN = 1;
	private static final int DOWN_OUT = 2;
	private static final int DOWN_IN = 3;
	/**
	 * Values of the ad's "at" field; FULLIMAGE is the default when the field is absent.
	 */
	private static final int FULLIMAGE = 0;
	private static final int INTERLINK = 1;
	private static final int MIXED = 2;
	/**
	 * Sent as "ca" in click reports: CLICKNORMAL for a tap on the action icon, CLICKERROR for a
	 * tap elsewhere on an INTERLINK ad.
	 */
	private static final int CLICKNORMAL = 0;
	private static final int CLICKERROR = 1;
	/**
	 * Open GIF stream, kept from createBitmap until handlerMsgs hands it to the GifImageView.
	 */
	private InputStream gifIs = null;
	private String keyAdView;
	/**
	 * Delay in milliseconds before the second full-image bitmap is rotated in.
	 */
	private long refreashTime;

	static {
		// Runs once at class load, so changing isTest affects the endpoints only if it is set
		// before the class is first used.
		if (isTest) {
			adfillAddr = adfillAddr_test;
			adfillAgent1 = adfillAgent1_test;
			agent2 = adfillAgent2_test;
		}
	}

	/**
	 * Sets the base class's static test flag, which every instance shares. It then builds the
	 * request, strips all spaces from the query and starts the loader thread, returning before any
	 * ad exists. Spaces are removed from unencoded values too, such as the device model, whereas
	 * the URL-encoded app name already carries '+' in place of spaces.
	 */
	public AdFillView(Context context, String keyAdView, int type, boolean isTestMode, int refreashTime) {
		super(context);
		KyAdBaseView.isTestMode = isTestMode;
		this.context = context;
		this.keyAdView = keyAdView;
		this.refreashTime = refreashTime;
		initApplyBean(type, isTestMode);
		String adParams = getApplyInfoContent(applyAdBean).replace(" ", "");
		Thread timerThread = new Thread(new AdLoadTask(adParams, adfillAddr));
		timerThread.start();
	}

	/**
	 * Fetches and parses the ad and loads its images off the UI thread, ending every path with
	 * exactly one notifyMsg call.
	 */
	final class AdLoadTask implements Runnable {
		private String url;
		private String content;
		private String result;
		private AdFillView adView = AdFillView.this;

		public AdLoadTask(String content, String url) {
			this.content = content;
			this.url = url;
		}

		@Override
		public final void run() {
			// A null response is treated as a failed request and reported as GET_AD_FAILED.
			result = getResponse(url, content);
			if (result != null) {
				retAdBean = praseFromJson(result);
				// A zero result takes the error path with the server's "mg" text. A result of 2,
				// for example, passes this check, but praseFromJson leaves its ads null, so the
				// list is null and the outcome is NO_FILL.
				if (retAdBean.getResult() != 0) {
					adsBeanList = praseFromAds(retAdBean.getAds());
				} else {
					notifyMsg(NOTIFYRECEIVEADERROR, retAdBean.getMsg());
					return;
				}

				if (adsBeanList != null && !adsBeanList.isEmpty()) {
					// Only the first ad is used; createBitmap reads this field rather than its
					// argument, so it must be set first.
					adsBean = (AdInfo) adsBeanList.get(0);
					if (createBitmap(adsBean)) {
						// createBitmap has already posted OK for full-image ads, so posting again
						// here would deliver the message twice.
						if (adsBean.getAdType() != FULLIMAGE) {
							notifyMsg(NOTIFYRECEIVEADOK, "OK");
						}
					} else {
						notifyMsg(NOTIFYRECEIVEADERROR, "CREATE_BITMAP_FAILED");
					}
				} else {
					notifyMsg(NOTIFYRECEIVEADERROR, "NO_FILL");
				}
			} else {
				notifyMsg(NOTIFYRECEIVEADERROR, "GET_AD_FAILED");
			}
		}
	}

	/**
	 * Sends one report on its own thread and, if the server gives no answer or a zero "res",
	 * schedules a LoadTriggerTask built from this task to run once 30000 ms later.
	 */
	final class ReportSendTask implements Runnable {
		String content, url;
		AdFillView adFillView = AdFillView.this;

		ReportSendTask(String content, String url) {
			this.url = url;
			this.content = content;
		}

		@Override
		public final void run() {
			try {
				if (content != null) {
					int counter = 0;
					// Click and display reports run on their own threads and share the map.
					synchronized (AdFillView.class) {
						if (reportMaps == null) {
							reportMaps = new HashMap();
						}
						// The two branches put 0 whenever the key is missing. Trace for one
						// content string: the first send stores 0, the next three store 1, 2 and 3
						// and still send, and the fifth finds 3, removes the key and sends
						// nothing. A successful send leaves the entry in place, so an identical
						// string later keeps counting from where it stopped.
						if (!reportMaps.isEmpty()) {
							if (reportMaps.containsKey(content)) {
								int val = (Integer) reportMaps.get(content);
								if (val == 3) {
									reportMaps.remove(content);
									return;
								} else {
									reportMaps.put(content, ++val);
								}
							} else {
								reportMaps.put(content, counter);
							}
						} else {
							reportMaps.put(content, counter);
						}
					}
					// A new Timer is created on each run, and the task is scheduled only on
					// failure.
					Timer timer = new Timer();
					LoadTriggerTask task = new LoadTriggerTask(this);
					String jsonStrs = getResponse(url, content);
					if (jsonStrs == null) {
						timer.schedule(task, 30000);
					} else {
						// A malformed reply lands in the empty JSONException catch, so it is
						// neither retried nor reported.
						JSONObject jsonObj = new JSONObject(jsonStrs);
						int result = jsonObj.optInt("res", 0);
						if (result == 0) {
							timer.schedule(task, 30000);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Maps title length to text size in sp: under 10 gives 20, 10 to 14 gives 18, 15 to 20 gives
	 * 16, and anything longer gives 14. For example, a 12-character title gets 18.
	 */
	private void changeTextSize(TextView tv, int length) {
		if (length < 10) {
			tv.setTextSize(20);
		} else if (length > 9 && length <= 14) {
			tv.setTextSize(18);
		} else if (length > 14 && length <= 20) {
			tv.setTextSize(16);
		} else {
			tv.setTextSize(14);
		}
	}

	/**
	 * Always starts the click report first, then acts. Display mode 2 dispatches on the ad's
	 * action type, mode 4 does nothing further, and any other mode opens the ad link. An action
	 * type that matches no case sends only the report.
	 */
	private void clickEvent(int isMissTouch) {
		new Thread(new ReportSendTask(getContent(adsBean, applyAdBean, isMissTouch), adfillAgent1)).start();
		if (adsBean.getDisplayMode() == 2) {
			switch (adsBean.getActionType()) {
			case ACT_OPENWEB:
				openWebBrowser(adsBean.getAdLink());
				break;
			case ACT_DOWNLOAD:
				Intent intent = new Intent();
				// Passes the ad link to DownloadService under the "adview_url" extra instead of
				// opening it directly.
				intent.setClass(context, DownloadService.class);
				intent.putExtra("adview_url", adsBean.getAdLink());
				context.startService(intent);
				break;
			case ACT_OPENMAP:
				AdUtils.openGeoLocation(context, "39", "112");
				break;
			case ACT_SENDMSG:
				AdUtils.sendSms(context, adsBean.getAdPhoneNumber());
				break;
			case ACT_SENDEMAIL:
				AdUtils.sendEmail(context, "address?");
				break;
			case ACT_CALL:
				AdUtils.callPhone(context, adsBean.getAdPhoneNumber());
				break;
			case ACT_PALYVIDEO:
				AdUtils.playVideo(context, adsBean.getAdLink());
				break;
			default:
				break;
			}
		} else if (adsBean.getDisplayMode() == 4) {

		} else
			openWebBrowser(adsBean.getAdLink());
	}

	/**
	 * Sends a click report for the current ad to url, as clickEvent does.
	 */
	void clickServer(int type, int isMissTouch, int times, String url) {
		// Only isMissTouch and url shape the report, and no ad action follows, unlike clickEvent.
		new Thread(new ReportSendTask(getContent(adsBean, applyAdBean, isMissTouch), url)).start();
	}

	/**
	 * Builds the ad request query in a fixed key order. Only the app name is encoded here, since
	 * latitude and longitude were already encoded in initApplyBean. A null field is written as the
	 * text "null" by string concatenation.
	 */
	private String getApplyInfoContent(AdRequestInfo adApply) {
		String content = "";
		content += "bi=" + adApply.getPackageName();
		content += "&an=" + URLEncoder.encode(String.valueOf(adApply.getAppName()));
		content += "&aid=" + adApply.getAppId();
		content += "&sv=" + adApply.getSdkVersion();
		content += "&cv=" + adApply.getAdCount();
		content += "&sy=" + adApply.getSdkType();
		content += "&st=" + adApply.getRefreshRate();
		content += "&as=" + adApply.getAdSize();
		content += "&ac=" + adApply.getAdStyle();
		content += "&tm=" + adApply.getTestMode();
		content += "&se=" + adApply.getAppVersion();
		content += "&ti=" + adApply.getTime();
		content += "&ud=" + adApply.getModel();
		content += "&to=" + adApply.getToken();
		content += "&re=" + adApply.getResolution();
		content += "&ro=" + adApply.getRetryCount();
		content += "&dt=" + adApply.getLanguage();
		content += "&db=" + adApply.getMacAddress();
		content += "&lat=" + adApply.getLatitude();
		content += "&lon=" + adApply.getLongitude();
		content += "&nt=" + adApply.getNetType();
		content += "&src=" + adApply.getPlatform();
		content += "&du=" + adApply.getDeviceType();
		return content;
	}

	/**
	 * Builds a click or display report query. The new timestamp is stored in appBean before
	 * getMd5Token reads the bean, so the "to" token matches the "ti" value sent. Calling it before
	 * retAdBean is set would throw.
	 */
	private String getContent(AdInfo adInfo, AdRequestInfo appBean, int isMissTouch) {
		long second = System.currentTimeMillis() / 1000;
		appBean.setTime(String.valueOf(second));
		String content = "";
		content += "adi=" + adInfo.getAdUrl();
		content += "&ai=" + adInfo.getAdDescription();
		content += "&bi=" + appBean.getPackageName();		// App包名，如com.google.demo
		content += "&sv=" + appBean.getSdkVersion();
		content += "&st=" + appBean.getRefreshRate();
		content += "&cv=" + appBean.getAdCount();
		content += "&aid=" + appBean.getAppId();
		content += "&sy=" + appBean.getSdkType();
		content += "&as=" + appBean.getAdSize();
		content += "&tm=" + appBean.getTestMode();
		content += "&se=" + appBean.getAppVersion();
		content += "&ud=" + appBean.getModel();
		content += "&ti=" + second;					// 接口调用时间戳
		content += "&ca=" + isMissTouch;
		content += "&to=" + getMd5Token(appBean);		// Token
		content += "&ro=" + appBean.getRetryCount();
		content += "&src=" + adInfo.getDisplayMode();
		content += "&sgt=" + retAdBean.getAdType();
		// An absent report URL is sent as an empty "adl" value rather than the text "null".
		content += "&adl=" + (adInfo.getAdReportUrl() == null ? "" : URLEncoder.encode(adInfo.getAdReportUrl()));
		return content;
	}

	/**
	 * Loads images for adsBean and ignores its argument. For a full image, "api" content such as
	 * "a.jpg,b.jpg" with base "B/" becomes "B/a.jpg" and "B/b.jpg": a GIF keeps a stream to the
	 * first, while a still image scales the first to the ad size and mirrors the second. Text ads
	 * get an adHeight-square icon and an action icon as tall as that icon. Display mode 2 text ads
	 * count as success even without an icon; all others need the main bitmap.
	 */
	@Override
	public boolean createBitmap(Object object) {
		try {
			switch (adsBean.getAdType()) {
			case FULLIMAGE:
				String[] adImages = null;
				if (adsBean != null) {
					if (adsBean.getAdContent() != null) {
						adImages = adsBean.getAdContent().split(",");
					}
				}
				// Missing content leaves adImages null, and the NullPointerException here goes to
				// the catch below, so the method returns false.
				for (int i = 0; i < adImages.length; i++) {
					adImages[i] = adsBean.getAdImageBaseUrl() + adImages[i];
				}
				if (isGif(adsBean)) {
					gifIs = AdUtils.loadImageStream(context, adImages[0]);
					// This posts OK itself and returns early, so the final check on bitmap never
					// runs for GIF ads.
					notifyMsg(NOTIFYRECEIVEADOK, "OK");
					return true;
				} else {
					bitmap = getFinalBitmap(adImages[0], false, adWidth, adHeight);
					if (!isGif(adsBean) && adImages.length > 1) {
						secondBitmap = getFinalBitmap(adImages[1], true, adWidth, adHeight);
					}
					if (bitmap != null) {
						notifyMsg(NOTIFYRECEIVEADOK, "OK");
					}
				}
				break;
			case INTERLINK:
			case MIXED:
				String adImaAddr = null;
				if (adsBean.getAdIcon() != null && !adsBean.getAdIcon().trim().equals("")) {
					adImaAddr = adsBean.getAdImageBaseUrl() + adsBean.getAdIcon();
				}
				// With no icon the address stays null and getFinalBitmap returns null, leaving the
				// icon empty.
				bitmap = getFinalBitmap(adImaAddr, false, adHeight, adHeight);
				iconSize = adHeight;
				if (bitmap != null && adsBean.getAdBehavIcon() != null && !adsBean.getAdBehavIcon().trim().equals("")) {
					String behavIconAddr = adsBean.getAdImageBaseUrl() + adsBean.getAdBehavIcon();
					behavBitmap = getFinalBitmap(behavIconAddr, false, bitmap.getHeight(), bitmap.getHeight());
					behavIconSize = bitmap.getHeight();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adsBean.getDisplayMode() == 2 && (adsBean.getAdType() == INTERLINK || adsBean.getAdType() == MIXED)) {
			return true;
		} else
			return bitmap != null;
	}

	/**
	 * Looks for ".gif" anywhere in the first comma-separated entry, before the base URL is added.
	 * The match is case-sensitive, so ".GIF" counts as a still image.
	 */
	private boolean isGif(AdInfo adsBean) {
		if (adsBean != null) {
			if (adsBean.getAdContent() != null) {
				String[] adImages = adsBean.getAdContent().split(",");
				if (adImages[0].contains(".gif")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Decodes the image at imgaddr, scales it when both sizes are non-zero, and optionally mirrors
	 * it with a horizontal scale of -1. Any exception is swallowed, and mbitmap is returned as it
	 * stood when the exception was thrown, so null means no usable image.
	 */
	private Bitmap getFinalBitmap(String imgaddr, boolean negative, int tmpAdWidth, int tmpAdHeight) {
		Bitmap mbitmap = null;
		if (imgaddr != null) {
			try {
				InputStream mbitStream = AdUtils.loadImageStream(context, imgaddr);
				mbitmap = getBitmap(mbitStream);
				if (tmpAdWidth != 0 && tmpAdHeight != 0 && mbitmap != null) {
					mbitmap = Bitmap.createScaledBitmap(mbitmap, tmpAdWidth, tmpAdHeight, false);
				}
				if (negative && mbitmap != null) {
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.postScale(-1, 1);
					mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, tmpAdWidth, tmpAdHeight, matrix, true);
				}
			} catch (Exception e) {
			}
		}
		return mbitmap;
	}

	/**
	 * Rebuilds the layout for every message, then fills it on NOTIFYRECEIVEADOK or reports the
	 * reason on NOTIFYRECEIVEADERROR. With adsBean still null, every message, including
	 * GET_AD_FAILED, reaches the listener as NO_FILL.
	 */
	@Override
	public void handlerMsgs(Message msg) {
		if (adsBean != null) {
			// A local copy keeps one ad in use for the whole method.
			AdInfo adsBean = this.adsBean;
			View adfillView = initLayout(adsBean);
			String subtitle = null;
			String title = null;
			ImageView iconView = null;
			GifImageView gifView = null;
			TextView textView = null;
			TextView textView2 = null;
			ImageView behavView = null;
			try {
				// Matches initLayout, which puts ICONID on the GIF view for GIF full images and on
				// the plain image view otherwise.
				if (adsBean.getAdType() == FULLIMAGE) {
					if (isGif(adsBean)) {
						gifView = (GifImageView) adfillView.findViewById(ICONID);
					} else {
						iconView = (ImageView) adfillView.findViewById(ICONID);
					}
				} else {
					iconView = (ImageView) adfillView.findViewById(ICONID);
				}
				textView = (TextView) adfillView.findViewById(TITLEID);
				textView2 = (TextView) adfillView.findViewById(SUBTITLEID);
				behavView = (ImageView) adfillView.findViewById(BEHAVICONID);
				switch (msg.what) {
				case NOTIFYRECEIVEADOK:
					switch (adsBean.getAdType()) {
					case FULLIMAGE:
						if (!isGif(adsBean)) {
							// RotateBitmapTask skips the rotation when secondBitmap is null, as
							// happens for single-image ads.
							postDelayed(new RotateBitmapTask(secondBitmap), refreashTime);
						}
						break;
					case INTERLINK:
						subtitle = adsBean.getAdSubtitle();
						title = adsBean.getAdTitle();
						break;
					case MIXED:
						title = adsBean.getAdText();
						break;
					}
					if (behavView != null && behavBitmap != null) {
						behavView.setImageBitmap(behavBitmap);
						behavView.setOnClickListener(this);
					}
					// iconView is null only for a GIF full image, so gifView is non-null here.
					if (iconView == null) {
						if (gifIs != null) {
							gifView.setGifImage(gifIs);
						}
					} else {
						if ((gifView == null) && bitmap != null) {
							iconView.setImageBitmap(bitmap);
						}
					}
					if (title != null && textView != null && title.length() > 0) {
						changeTextSize(textView, title.length());
						// Highlights brace-enclosed runs of the text in red, using the pattern
						// passed to TextUtils2.highlight.
						textView.setText(TextUtils2.highlight(title, "\\{([^\\}]*)\\}", Color.RED));
						// Only INTERLINK sets a subtitle, so only those ads flip between two
						// texts.
						if (subtitle != null) {
							int[] position = new int[2];
							this.invalidate();
							textView.getLocationOnScreen(position);
							// The animation's deltas are relative to the text's own place, not the screen.
							int offx1 = 0;
							int offy1 = 0;
							// With adHeight 50, the title slides 49 px up and out, which matches
							// the ad's height less one pixel.
							ANIM_OFF = adHeight - 1;
							AnimationSet mAnimationSet = new AnimationSet(false);
							AlphaAnimation aa = new AlphaAnimation(1, 0);
							TranslateAnimation ta = new TranslateAnimation(offx1, offx1, offy1, offy1 - ANIM_OFF);
							// The title stays still for 3000 ms, then slides and fades out over
							// 400 ms; TextFlipListener continues from there.
							aa.setStartOffset(3000);
							aa.setDuration(400);
							ta.setDuration(400);
							ta.setStartOffset(3000);
							mAnimationSet.setAnimationListener(new TextFlipListener(textView, textView2, title, subtitle, 0, offx1, offy1));
							mAnimationSet.addAnimation(ta);
							mAnimationSet.addAnimation(aa);
							textView.setAnimation(mAnimationSet);
							textView.startAnimation(mAnimationSet);
						}
					}
					if (onAdListener != null) {
						onAdListener.onReceivedAd(this);
					}
					break;
				case NOTIFYRECEIVEADERROR:
					String reason = "";
					try {
						// A null msg.obj yields the text "null", not an empty string, so only an
						// empty string becomes UNKNOW_ERROR.
						reason = String.valueOf(msg.obj);
						if (reason.equals("")) {
							reason = "UNKNOW_ERROR";
						}
					} catch (Exception e) {
					} finally {
						if (onAdListener != null) {
							onAdListener.onConnectFailed(this, reason);
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (onAdListener != null) {
					onAdListener.onConnectFailed(this, "UnknowError");
				}
			}
		} else {
			if (onAdListener != null) {
				onAdListener.onConnectFailed(this, "NO_FILL");
			}
		}
	}

	/**
	 * Chains animations without end: each onAnimationEnd sets the next text and starts a new set
	 * with this listener. With ANIM_OFF 49, the subtitle rises from +49 to 0 while fading in, then
	 * after 3400 ms falls from 0 to +49 while fading out. Next the title drops from -49 to 0 while
	 * fading in, then after 3400 ms rises from 0 to -49 while fading out, and the cycle repeats.
	 */
	final class TextFlipListener implements Animation.AnimationListener {
		private int x, y;
		private String altText;
		private String text;
		private TextView textView;
		private AdFillView adView = AdFillView.this;
		private int type;

		public TextFlipListener(TextView textView, TextView textView2, String title, String subtitle, int type, int offx1, int offy1) {
			this.textView = textView;
			this.altText = title;
			this.text = subtitle;
			this.x = offx1;
			this.y = offy1;
			// The type argument is not used; the cycle always starts at UP_OUT, because the first
			// animation has just pushed the title out upwards.
			this.type = UP_OUT;
		}

		@Override
		public final void onAnimationEnd(Animation arg0) {
			int offx1, offy1, offx2, offy2, textType;
			float initApla, endApla;
			String textSays = "";
			long offset;
			offset = 400;
			offx1 = offx2 = this.x;
			offy1 = offy2 = this.y;
			initApla = 0;
			endApla = 1;
			switch (type) {
			case UP_OUT:
				offy1 += ANIM_OFF;
				textType = UP_IN;
				textSays = text;
				adView.changeTextSize(textView, text.length());
				break;
			case UP_IN:
				initApla = 1;
				endApla = 0;
				offy2 += ANIM_OFF;
				offset = 3400;
				textType = DOWN_OUT;
				textSays = text;
				adView.changeTextSize(textView, text.length());
				break;
			case DOWN_OUT:
				offy1 -= ANIM_OFF;
				textType = DOWN_IN;
				textSays = altText;
				adView.changeTextSize(textView, altText.length());
				break;
			case DOWN_IN:
				initApla = 1;
				endApla = 0;
				offy2 -= ANIM_OFF;
				offset = 3400;
				textType = UP_OUT;
				textSays = altText;
				adView.changeTextSize(textView, altText.length());
				break;
			default:
				textType = UP_OUT;
				offx1 = offx2 = 0;
				offy1 = offy2 = 0;
				initApla = 0;
				endApla = 0;
				break;
			}
			// The text is replaced before the next set starts, so each slide-in shows the new
			// text.
			textView.setText(TextUtils2.highlight(textSays, "\\{([^\\}]*)\\}", Color.RED));
			AnimationSet mAnimationSet = new AnimationSet(false);
			AlphaAnimation aa = new AlphaAnimation(initApla, endApla);
			aa.setStartOffset(offset);
			aa.setDuration(400);
			TranslateAnimation ta = new TranslateAnimation(offx1, offx2, offy1, offy2);
			ta.setDuration(400);
			ta.setStartOffset(offset);
			// The phase must advance before the restart so that the next end picks the following
			// step.
			type = textType;
			mAnimationSet.setAnimationListener(this);
			mAnimationSet.addAnimation(ta);
			mAnimationSet.addAnimation(aa);
			textView.setAnimation(mAnimationSet);
			textView.startAnimation(mAnimationSet);
		}

		@Override
		public final void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public final void onAnimationStart(Animation arg0) {
		}
	}

	/**
	 * Runs via postDelayed on the view and passes 0, 90 and the stored bitmap to the base class's
	 * applyRotation.
	 */
	final class RotateBitmapTask implements Runnable {
		private AdFillView adView = AdFillView.this;
		private Bitmap bitmap;

		RotateBitmapTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public final void run() {
			if (bitmap != null) {
				adView.applyRotation(adView, 0, 90, bitmap);
			}
		}
	}

	/**
	 * Clears this view and builds the children for the ad. For example, adWidth 480, iconSize 50
	 * and behavIconSize 50 give a text width of 480 - 75 - 50 = 355; a result of 0 or less falls
	 * back to WRAP_CONTENT. Full images are added to this view, which is returned. Text ads are
	 * placed in apView, which is returned instead. Any other ad type returns null.
	 */
	@Override
	public View initLayout(Object object) {
		AdInfo adsBean = (AdInfo) object;
		if (adsBean == null) {
			return null;
		} else {
			RelativeLayout adfillView = this;
			adfillView.removeAllViews();
			int tmpWidth = adWidth - (int) (iconSize * 1.5) - behavIconSize;
			if (tmpWidth <= 0) {
				tmpWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			RelativeLayout.LayoutParams paramFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams paramIcon = new RelativeLayout.LayoutParams(tmpWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams paramTitle = new RelativeLayout.LayoutParams(tmpWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams paramBehav = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams paramApView = new RelativeLayout.LayoutParams(adWidth, adHeight);
			RelativeLayout.LayoutParams paramGifView = new RelativeLayout.LayoutParams(adWidth, adHeight);
			GifImageView gifView = new GifImageView(context);
			ImageView image1 = new ImageView(context);
			TextView text1 = new TextView(context);
			TextView text2 = new TextView(context);
			ImageView viewBehav = new ImageView(context);
			RelativeLayout apView = new RelativeLayout(context);
			paramApView.addRule(RelativeLayout.CENTER_IN_PARENT);
			paramFull.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (isGif(adsBean)) {
				gifView.setId(ICONID);
			} else {
				image1.setId(ICONID);
			}
			text1.setId(TITLEID);
			text2.setId(SUBTITLEID);
			viewBehav.setId(BEHAVICONID);
			apView.setId(PARENTID);
			text2.setVisibility(View.GONE);
			text1.setTextSize(16);
			text2.setTextSize(14);
			text1.setMaxLines(2);
			text2.setMaxLines(2);
			text1.setEllipsize(TextUtils.TruncateAt.END);
			text2.setEllipsize(TextUtils.TruncateAt.END);
			if ((adsBean.getAdTextColor() != null) && (!adsBean.getAdTextColor().equals(""))) {
				// parseColor throws IllegalArgumentException on a malformed colour; the exception
				// escapes to handlerMsgs' catch.
				text1.setTextColor(Color.parseColor(adsBean.getAdTextColor()));
				text2.setTextColor(Color.parseColor(adsBean.getAdTextColor()));
			}
			switch (adsBean.getAdType()) {
			case FULLIMAGE:
				paramFull.addRule(RelativeLayout.CENTER_IN_PARENT);
				if (isGif(adsBean)) {
					gifView.setScaleType(GifImageView.ImageScaleType.COVER);
					gifView.setImageSize(adWidth, adHeight);
					adfillView.addView(gifView, paramGifView);
				} else {
					adfillView.addView(image1, paramFull);
				}
				if (adsBean.getAdBackgroundColor() != null && !adsBean.getAdBackgroundColor().equals("")) {
					adfillView.setBackgroundColor(Color.parseColor(adsBean.getAdBackgroundColor()));
				}
				adfillView.setOnClickListener(this);
				break;
			case INTERLINK:
			case MIXED:
				if (adsBean.getAdBackgroundColor() == null || adsBean.getAdBackgroundColor().equals("")) {
					GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.DKGRAY, Color.GRAY,
							Color.DKGRAY });
					adfillView.setBackgroundDrawable(gradientDrawable);
				}
				if (adsBean.getAdTextColor() == null || adsBean.getAdTextColor().equals("")) {
					text1.setTextColor(Color.parseColor("#ffffff"));
					text2.setTextColor(Color.parseColor("#ffffff"));
				}
				// Text ads put the icon at the left with the title to its right. The title uses
				// paramIcon, which gives it the computed width and the full height so it can be
				// centred vertically.
				paramFull.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				paramIcon.addRule(RelativeLayout.RIGHT_OF, image1.getId());
				// For example, a screen width of 480 gives a 20 px gap between the icon and the
				// text.
				paramIcon.setMargins(screenWidth / 24, 0, 0, 0);

				paramTitle.addRule(RelativeLayout.RIGHT_OF, image1.getId());
				paramTitle.addRule(RelativeLayout.BELOW, text1.getId());
				paramTitle.setMargins(screenWidth / 21, 0, 0, 0);
				text1.setGravity(Gravity.CENTER_VERTICAL);

				apView.addView(image1, paramFull);
				apView.addView(text1, paramIcon);
				adfillView.addView(apView, paramApView);

				paramBehav.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				paramBehav.addRule(RelativeLayout.CENTER_VERTICAL);
				apView.addView(viewBehav, paramBehav);
				viewBehav.setOnClickListener(this);
				if (adsBean.getAdBackgroundColor() != null && !adsBean.getAdBackgroundColor().equals("")) {
					apView.setBackgroundColor(Color.parseColor(adsBean.getAdBackgroundColor()));
				}
				// Together with viewBehav's listener, this routes taps on text ads to onClick,
				// which tells an action-icon tap from a tap anywhere else.
				apView.setOnClickListener(this);
				adfillView = apView;
				break;
			default:
				adfillView = null;
				break;
			}
			return adfillView;
		}
	}

	/**
	 * Parses the "ad" JSON array into AdInfo objects. A null input returns null, an empty array
	 * returns null, and a parse error is logged and returns whatever was added before it. Colours
	 * gain a "#" after their quotes are stripped, so "ff0000" becomes "#ff0000".
	 */
	private ArrayList praseFromAds(String result) {
		ArrayList adsBeanList = null;
		if (result != null) {
			adsBeanList = new ArrayList();
			AdInfo adsBean = null;
			try {
				JSONArray jsonArray = new JSONArray(result);
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						adsBean = new AdInfo();
						adsBean.setAdIcon(jsonObject.optString("aic", null));
						adsBean.setAdDescription(jsonObject.optString("ai", null));
						JSONArray capArr = jsonObject.optJSONArray("api");
						if (capArr != null && capArr.length() > 0) {
							// Only the first "api" entry is kept; it is itself the comma-separated
							// image list that createBitmap splits.
							adsBean.setAdContent(capArr.getString(0));
						}
						adsBean.setAdLink(jsonObject.optString("al", null));
						adsBean.setAdBehavIcon(jsonObject.optString("abi", null));
						adsBean.setAdBackgroundColor(jsonObject.optString("abc", null));
						adsBean.setAdTextColor(jsonObject.optString("atc", null));
						adsBean.setAdSubtitle(jsonObject.optString("ast", null));
						adsBean.setAdTitle(jsonObject.optString("ati", null));
						adsBean.setAdType(jsonObject.optInt("at", FULLIMAGE));
						adsBean.setAdUrl(jsonObject.optString("adi", null));
						adsBean.setAdText(jsonObject.optString("ate", null));
						adsBean.setAdServerUrl(jsonObject.optString("su", null));
						adsBean.setAdImageBaseUrl(jsonObject.optString("giu", null));
						adsBean.setActionType(jsonObject.optInt("act", 0));
						adsBean.setAdPhoneNumber(jsonObject.optString("apn", null));
						adsBean.setAdReportUrl(jsonObject.optString("adl", null));
						// retAdBean must already be set, which AdLoadTask guarantees by assigning
						// it before calling this method.
						adsBean.setDisplayMode(retAdBean.getDisplayMode());
						String mAdName = jsonObject.optString("dan", null);
						String mAdIcon = jsonObject.optString("dai", null);
						String mAdPackage = jsonObject.optString("dpn", null);
						int mAdSize = jsonObject.optInt("das", 0);
						if (adsBean.getAdServerUrl() != null && !adsBean.getAdServerUrl().equals("")) {
							// This rewrites the static endpoints, so reports from every instance
							// go to this server from now on.
							adfillAgent1 = adsBean.getAdServerUrl() + "/ssp/click?";
							agent2 = adsBean.getAdServerUrl() + "/ssp/display?";
						}
						if (adsBean.getAdBackgroundColor() != null && !adsBean.getAdBackgroundColor().equals("")) {
							adsBean.setAdBackgroundColor("#" + adsBean.getAdBackgroundColor().replace("\"", ""));
						}
						if (adsBean.getAdTextColor() != null && !adsBean.getAdTextColor().equals("")) {
							adsBean.setAdTextColor("#" + adsBean.getAdTextColor().replace("\"", ""));
						}
						adsBeanList.add(adsBean);
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				AdUtils.logError("", e);
			}
		}
		return adsBeanList;
	}

	/**
	 * A "res" of 1 copies the display mode, the raw "ad" array text and "sgt"; any other value
	 * keeps the result and the "mg" message. A JSON error is swallowed and the bean is returned
	 * with only its default values.
	 */
	private AdBean praseFromJson(String result) {
		AdBean retAdBean = new AdBean();
		int res = 0;
		try {
			JSONObject jsonobj = new JSONObject(result);
			res = jsonobj.optInt("res", 0);
			if (res == 1) {
				retAdBean.setResult(res);
				int displayMode = jsonobj.optInt("src", 0);
				retAdBean.setDisplayMode(displayMode);
				int defaultAdType = jsonobj.optInt("co", 0);
				String ads = jsonobj.optString("ad", null);
				retAdBean.setAds(ads);
				jsonobj.optString("la", null);
				int mountAdSDK = jsonobj.optInt("sgt", 0);
				retAdBean.setAdType(mountAdSDK);
			} else {
				retAdBean.setResult(res);
				retAdBean.setMsg(jsonobj.optString("mg", null));
			}
		} catch (JSONException e) {
		}
		return retAdBean;
	}

	/**
	 * An INTERLINK ad with an action icon is skipped here, because onClick handles its taps and
	 * reports which part was hit.
	 */
	@Override
	public void onAdClick(int isMissTouch) {
		if (adsBean != null) {
			if (adsBean.getAdType() != INTERLINK) {
				clickEvent(isMissTouch);
			} else {
				if (behavBitmap == null) {
					clickEvent(isMissTouch);
				}
			}
		}
	}

	/**
	 * Acts only for INTERLINK ads with an action icon: a tap on the icon reports CLICKNORMAL, and
	 * a tap on any other view reports CLICKERROR. For all other ads this method does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (adsBean.getAdType() == INTERLINK && behavBitmap != null) {
			switch (v.getId()) {
			case BEHAVICONID:
				clickEvent(CLICKNORMAL);
				break;
			case PARENTID:
			default:
				clickEvent(CLICKERROR);
				break;
			}
		}
	}

	/**
	 * Called from the constructor before the loader thread starts, so the request is complete when
	 * it is sent. The token is computed last, from the finished bean.
	 */
	@Override
	public void initApplyBean(int type, boolean isTestMode) {
		long second = System.currentTimeMillis() / 1000;
		String[] latLng = AdUtils.getLastKnownLatLng(context);
		applyAdBean = new AdRequestInfo();
		applyAdBean.setAppId(keyAdView);
		applyAdBean.setAdStyle(1);
		applyAdBean.setRefreshRate(0);
		applyAdBean.setSdkType(0);
		applyAdBean.setAdCount(0);
		applyAdBean.setSdkVersion(203);
		applyAdBean.setAppName(AdUtils.getAppName(context));
		applyAdBean.setPackageName(context.getPackageName());
		applyAdBean.setModel(AdUtils.getDeviceModel());
		applyAdBean.setAppVersion(AdUtils.getVersionName(context));
		applyAdBean.setTime(String.valueOf(second));
		// Type 997 sends a retry count of 0; every other type sends 1.
		if (type == 997) {
			applyAdBean.setRetryCount(0);
		} else {
			applyAdBean.setRetryCount(1);
		}
		applyAdBean.setMacAddress(AdUtils.getMacAddress());
		applyAdBean.setLanguage(AdUtils.getLanguage());
		applyAdBean.setPlatform(3);
		applyAdBean.setNetType(AdUtils.getNetworkType(context));
		applyAdBean.setDeviceType(AdUtils.isTablet(context));
		if (latLng != null) {
			// The lat/lng array is read with index 1 as latitude and index 0 as longitude; both
			// are URL-encoded here because getApplyInfoContent adds them as they are.
			applyAdBean.setLatitude(URLEncoder.encode(latLng[1]));
			applyAdBean.setLongitude(URLEncoder.encode(latLng[0]));
		}
		if (!isTestMode) {
			applyAdBean.setTestMode(0);
		} else
			applyAdBean.setTestMode(1);
		// Uses the base class's ad and screen sizes as they stand when the constructor runs.
		applyAdBean.setAdSize(adWidth + "x" + adHeight);
		applyAdBean.setResolution(screenWidth + "x" + screenHeight);
		applyAdBean.setToken(getMd5Token(applyAdBean));
	}

	/**
	 * Must only be called after an ad is loaded, since it reads adsBean and getContent reads
	 * retAdBean. For display mode 2 with an "sgt" of 0, it also sends an empty report to the ad's
	 * own report URL. A display report to agent2 is always sent.
	 */
	public void reportImpression() {
		if (adsBean.getDisplayMode() == 2) {
			if (retAdBean != null && retAdBean.getAdType() == 0) {
				// The empty content is still non-null, so it goes through the shared resend
				// counter under the key "".
				Thread timerThread = new Thread(new ReportSendTask("", adsBean.getAdReportUrl()));
				timerThread.start();
			}
		} else if (adsBean.getDisplayMode() == 4) {

		}
		Thread timerThread = new Thread(new ReportSendTask(getContent(adsBean, applyAdBean, CLICKNORMAL), agent2));
		timerThread.start();
	}
}
