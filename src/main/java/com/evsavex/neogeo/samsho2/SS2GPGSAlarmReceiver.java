/*
 * Broadcast handler that passes each received intent to the expansion downloader, which starts
 * SS2GPGSDownloaderService only if a download is still needed; lookup failures are only printed.
 */
package com.evsavex.neogeo.samsho2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SS2GPGSAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SS2GPGSDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
