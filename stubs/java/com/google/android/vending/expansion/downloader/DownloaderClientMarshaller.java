/*
 * Stand-in for Google Play's APK expansion downloader library (DownloaderClientMarshaller, not served):
 * a download is required when this version's main expansion file is missing from the app's obb folder
 * (Android/obb/<package> on the external storage),
 * and then the download service is started.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
		throws NameNotFoundException
	{
		String packageName = context.getPackageName();
		int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		File mainFile = new File(obbDir, "main." + versionCode + "." + packageName + ".obb");
		if (mainFile.exists())
			return NO_DOWNLOAD_REQUIRED;

		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
