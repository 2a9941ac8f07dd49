package com.kyview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the ad SDK's download service, which no registry serves: it takes the address in
 * the extra adview_url, logs it and stops; it downloads nothing.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DownloadService", "download " + intent.getStringExtra("adview_url"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
