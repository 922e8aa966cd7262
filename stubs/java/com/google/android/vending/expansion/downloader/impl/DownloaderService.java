/*
 * Stand-in for Google Play's APK expansion DownloaderService (licence and download servers, not served):
 * the licence check always refuses here, so a started service stops without downloading.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service
{
	private static final String TAG = "LVLDL";

	public abstract String getPublicKey();
	public abstract byte[] getSALT();
	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.w(TAG, "Licence check refused for " + getPackageName() + ": no licence server here, nothing downloaded");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
