/*
 * Static helpers for the ad views: device and network facts, logging gated by
 * KyAdBaseView.isTestMode, image download with an on-disk cache, and intents for calls, SMS, mail,
 * maps, media and links. Shared state is limited to lastLocation, which getLastKnownLatLng
 * overwrites, and the image cache's preference file. Several lookups catch exceptions and return
 * null or a default instead of throwing.
 */
package com.jalnotra.adfill.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalnotra.adfill.ad.KyAdBaseView;
import com.jalnotra.adfill.ad.AdItem;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AdUtils {

	/**
	 * Overwritten on each getLastKnownLatLng call that finds a provider, and read only there.
	 */
	private static Location lastLocation = null;

	/**
	 * Writes only while KyAdBaseView.isTestMode is set, otherwise the message is dropped; logError
	 * and logDebug follow the same rule.
	 */
	public static void logInfo(String msg) {
		if (KyAdBaseView.isTestMode){
			Log.i("AdView SDK v2.0.3", msg);
		}
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static double getScreenDensity(Activity activity) {
		double density = 1;
		try {
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(activity
					.getPackageName(), 0);
			// Apps targeting below API level 4 keep density 1, as do failures in the lookup, which
			// are logged.
			if (ai.targetSdkVersion >= 4) {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(
						metrics);
				density = metrics.density;
			}
		} catch (Exception e) {
			AdUtils.logError("", e);
		}
		return density;
	}

	public static int isTablet(Context ctx) {
		byte isTab = 0;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;

		// Pixel size over densityDpi gives inches, and the diagonal follows by Pythagoras:
		// 1280x800 at 160 dpi gives 8 and 5 inches, sqrt(89) ≈ 9.4, so 1 is returned; 1920x1080 at
		// 480 dpi gives 4 and 2.25, about 4.6, so 0.
		double wi = (double) w_screen / (double) dm.densityDpi;
		double hi = (double) h_screen / (double) dm.densityDpi;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);

		if (screenInches >= 7.0) {
			isTab = 1;
		}
		return isTab;
	}

	/**
	 * insertClearItem adds items with this type code and removes items that carry it.
	 */
	private static AdItem createClearItem() {
		AdItem adItem = new AdItem();
		adItem.type = 997;
		return adItem;
	}

	// Caches images on external storage and revalidates them with If-Modified-Since.
	public static InputStream loadImageStream(Context context, String imageUrl) {
		InputStream stream = null;
		try {
			URL url = new URL(imageUrl);
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"imagemodifysince", Context.MODE_PRIVATE);
			// The cache file name and its preference key are the text after the last '/', so two
			// URLs ending in the same name share one cached copy and one timestamp.
			int index = imageUrl.lastIndexOf("/");
			String imageName = imageUrl.substring(index + 1);
			File file = new File(Environment.getExternalStorageDirectory(),
					"Adview/ad/");
			File imageFile = new File(file.getPath(), imageName);
			long lastModifiedSince = 0L;
			String externalStorageState = Environment
					.getExternalStorageState();
			// The folder is created only when external storage is mounted, and a stored timestamp
			// is used only when folder and file already exist, so If-Modified-Since is sent only
			// when a cached file can answer a 304.
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				if (file.exists()) {
					if (imageFile.exists()) {
						lastModifiedSince = sharedPreferences.getLong(
								imageName, 0L);
					}
				} else {
					file.mkdirs();
				}
			}
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			if (lastModifiedSince > 0L) {
				connection.setIfModifiedSince(lastModifiedSince);
			}
			connection.setDoInput(true);
			// 25 seconds each for connecting and reading; a timeout while connecting ends in the
			// catch below with null returned.
			connection.setConnectTimeout(25000);
			connection.setReadTimeout(25000);
			connection.connect();
			int responseCode = connection.getResponseCode();
			long lastModified = connection.getLastModified();
			if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				stream = new FileInputStream(imageFile);
			} else if (responseCode == HttpURLConnection.HTTP_OK) {

				// Without the cache folder the network stream itself is returned; with it, the
				// body is copied to disk first and the caller gets a stream on the cached file.
				// Either way the caller must close it.
				stream = connection.getInputStream();
				if (file.exists()) {
					FileOutputStream fos = new FileOutputStream(imageFile);
					byte[] buff = new byte[1024 * 8];
					int readed = 0;
					try {
						while ((readed = stream.read(buff)) != -1) {
							fos.write(buff, 0, readed);
						}
						fos.flush();
					} finally {
						fos.close();
						stream.close();
					}
					// The timestamp is kept only once the whole body is in the file, so a broken copy
					// is fetched again rather than confirmed by a 304.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putLong(imageName, lastModified);
					editor.commit();
					stream = new FileInputStream(imageFile);
				}
			} else {

				stream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}

	public static String getDeviceId(Context context) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			deviceId = tm.getDeviceId();
			// An empty ID is reported as null, the same as when there is no telephony service, so
			// callers need test only for null.
			if (deviceId == null || deviceId.length() <= 0) {
				deviceId = null;
			}
		}

		return deviceId;
	}

	public static List insertClearItem(int showNum, int closedNum,
			double limitRate) {
		// The list is built fresh here, so the removal loop has nothing to scan and every branch
		// returns a single clear item at index 0.
		List aditemsInWindow = new ArrayList();
		// A total of 0 skips the ratio test below, which would otherwise throw on integer division
		// by zero.
		int totalNum = showNum + closedNum;

		for (int i = 0; i < aditemsInWindow.size(); i++) {
			if (((AdItem) aditemsInWindow.get(i)).type == 997)
				aditemsInWindow.remove(i);
		}
		// showNum / totalNum is integer division, e.g. 3 / 5 = 0, so it only exceeds limitRate when
		// closedNum is 0 or below.
		if (totalNum != 0 && (showNum / totalNum) > limitRate) {
			if (!aditemsInWindow.isEmpty()) {
				aditemsInWindow.add(aditemsInWindow.size() - 1,
						createClearItem());
			} else {
				aditemsInWindow.add(0, createClearItem());
			}
		} else {
			aditemsInWindow.add(0, createClearItem());
		}
		return aditemsInWindow;
	}

	public static void callPhone(Context mContext, String mPhoneNumber) {
		// With CALL_PHONE granted the number is dialled at once via ACTION_CALL; without it
		// ACTION_DIAL only opens the dialer with the number filled in, which needs no permission.
		if (mContext.getPackageManager().checkPermission(
				"android.permission.CALL_PHONE", mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			logInfo("call number");
			Uri phoneURI = Uri.parse("tel:" + mPhoneNumber);
			Intent dialIntent = new Intent(Intent.ACTION_CALL, phoneURI);
			mContext.startActivity(dialIntent);
		} else {
			logInfo("call number");
			Uri phoneURI = Uri.parse("tel:" + mPhoneNumber);
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, phoneURI);
			mContext.startActivity(dialIntent);
		}
	}

	public static void openGeoLocation(Context mContext, String lat, String lon) {
		// Either coordinate null means no map is opened; the strings go into the geo: URI as
		// given.
		if (lat == null || lon == null) {
			return;
		}
		Uri uri = Uri.parse("geo:" + lat + "," + lon);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(i);
	}

	public static void openLink(String link, Context mContext) {
		// The .apk test ignores case, so "GAME.APK" also goes to DownloadService. The two targets
		// use different extra keys, "adview_url" and "adviewurl", so a change to either must be
		// matched where it is read.
		if (link.toLowerCase().endsWith(".apk")) {
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(mContext, DownloadService.class);
			serviceIntent.putExtra("adview_url", link);
			mContext.startService(serviceIntent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, AdviewWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("adviewurl", link);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	public static void logError(String msg, Throwable exception) {
		if (KyAdBaseView.isTestMode) {
			Log.e("AdView SDK v2.0.3", msg, exception);
		}
	}

	public static String[] getLastKnownLatLng(Context context) {
		String[] latLng = new String[2];
		LocationManager locm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// The criteria ask for a free, fine-accuracy, low-power provider among enabled ones; null
		// is returned when getBestProvider finds none or the chosen provider has no last fix.
		Criteria cri = new Criteria();
		cri.setCostAllowed(false);

		cri.setAccuracy(Criteria.ACCURACY_FINE);

		cri.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locm.getBestProvider(cri, true);

		if (provider == null) {
			return null;
		}
		if (locm != null && provider != null) {
			lastLocation = locm.getLastKnownLocation(provider);
		}
		if (lastLocation != null) {
			latLng[0] = lastLocation.getLatitude() + "";
			latLng[1] = lastLocation.getLongitude() + "";
		} else {
			return null;
		}
		return latLng;
	}

	public static String getAppName(Context context) {
		String appname = null;
		// Any lookup failure is swallowed and null returned; getVersionName works the same way.
		try {
			appname = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).applicationInfo.loadLabel(
					context.getPackageManager()).toString();
		} catch (Exception e) {
		}
		return appname;
	}

	public static void sendSms(Context context, String sms_number) {
		// Without SEND_SMS nothing is launched and the miss is only logged in test mode; with it,
		// an SMS composer opens with an empty body.
		if (context.getPackageManager().checkPermission(
				Manifest.permission.SEND_SMS, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			Uri smsUri = Uri.parse("smsto:" + sms_number);
			Intent smsIt = new Intent(Intent.ACTION_SENDTO, smsUri);
			smsIt.putExtra("sms_body", "");
			context.startActivity(smsIt);
		} else {
			logInfo("Need android.permission.SEND_SMS permission");
		}
	}

	public static String getSimOperator(Context context) {
		String simOperator = null;
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			// The operator, the MCC and MNC digits, is read only when the SIM is ready; otherwise,
			// or when it is empty, null is returned.
			if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				simOperator = telManager.getSimOperator();
				if (simOperator == null || simOperator.length() <= 0) {
					simOperator = null;
				}
			}
		}
		return simOperator;
	}

	public static void sendEmail(Context mContext, String email_address) {
		if (email_address == null) {
			return;
		}
		Uri uri = Uri.parse("mailto:" + email_address);
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
		mContext.startActivity(emailIntent);
	}

	public static int convertToScreenPixels(int size, double density) {
		// Scaling multiplies then truncates: 33 at density 1.5 gives 49.5, returned as 49; a
		// density of 0 or below leaves the size unscaled.
		double scaledSize = size * 1.0;
		if (density > 0) {
			scaledSize *= density;
		}
		return (int) scaledSize;
	}

	public static String getNetworkType(Context context) {
		String network_UNKNOWN = "UNKNOWN";
		String network_WIFI = "WIFI";
		String network_WAP = "2G/3G";

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null) {
			return network_UNKNOWN;
		}
		// Every mobile network is reported as "2G/3G" whatever its generation; only mobile and
		// Wi-Fi get labels, and other types, like having no active network, are UNKNOWN.
		if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
			return network_WAP;
		} else if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			return network_WIFI;
		} else {
			return network_UNKNOWN;
		}
	}

	public static void playAudio(Context mContext, String audio_link) {
		if (audio_link == null) {
			return;
		}
		Intent audioIntent = new Intent(Intent.ACTION_VIEW);
		Uri audioUri = Uri.parse(audio_link);
		audioIntent.setDataAndType(audioUri, "audio/mp3");
		mContext.startActivity(audioIntent);
	}

	public static int getAdHeight() {
		return 0;
	}

	public static int getAdWidth() {
		return 0;
	}

	public static void logDebug(String msg) {
		if (KyAdBaseView.isTestMode) {
			Log.d("AdView SDK v2.0.3", msg);
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * The first hardware address among the network interfaces, as hex pairs joined by ':'; ""
	 * when none has one.
	 */
	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						// %02x on a byte prints its unsigned value, so -1 becomes "ff" and 10
						// becomes "0a".
						sb.append(String.format("%02x", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			logError("", e);
		}
		return "";
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static void playVideo(Context mContext, String video_link) {
		if (video_link == null) {
			return;
		}
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		Uri videoUri = Uri.parse(video_link);
		videoIntent.setDataAndType(videoUri, "video/*");
		mContext.startActivity(videoIntent);
	}
}
