package com.lorrivia.host.drm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper functions for getting information about the current and store package
 * 
 */
class PackageHelper {
	/** Package name of the Lorrivia app store */
	protected static final String LORRIVIA_APP_STORE_PKG_NAME = "com.lorrivia.xgen";

	/**
	 * App-name for the current app as appears in Android
	 * "Settings > Applications > Manage Application > All".
	 */
	protected static String getAppName(Context context) {
		try {
			PackageInfo pInfo = getThisPackageInfo(context);

			if (pInfo != null && pInfo.applicationInfo != null) {
				if (pInfo.applicationInfo.name != null
						&& pInfo.applicationInfo.name.length() != 0) {
					return pInfo.applicationInfo.name == null ? ""
							: pInfo.applicationInfo.name;
				} else {
					// Fall back to the application label
					CharSequence processName = pInfo.applicationInfo
							.loadLabel(context.getPackageManager());
					return processName == null ? "" : processName.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	/**
	 * SHA Key of the current app's first signature (Base64 encoded).
	 */
	protected static String getSHAKey(Context context) {
		StringBuilder builder = new StringBuilder();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);

			if (info.signatures.length != 0) {
				Signature signature = info.signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				builder.append(Base64.encodeToString(md.digest(), 0));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (Exception e) {
		}
		return builder.toString();
	}

	/**
	 * The app's version code as a string.
	 */
	protected static String getStringVersionCode(Context context) {
		int intVersionCode = getVersionCode(context);
		return Integer.toString(intVersionCode);
	}

	/**
	 * The package object for the current package.
	 */
	protected static PackageInfo getThisPackageInfo(Context context)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

		return packageInfo;
	}

	/**
	 * The app's version code, or -1 if it can't be read.
	 */
	protected static int getVersionCode(Context context) {

		int versionCode = -1;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), 0 /* flags */);

			versionCode = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
		}

		return versionCode;
	}

	/**
	 * The app's version name, or null if it can't be read.
	 */
	protected static String getVersionName(Context context) {
		String versionName = null;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), 0 /* flags */);

			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
		}

		return versionName;
	}

	protected static boolean isPackageInstalled(final Context context,
			final String packageName) {
		boolean bIsPackageInstalled = false;
		PackageManager pm = context.getPackageManager();

		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			bIsPackageInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			bIsPackageInstalled = false;
		}
		return bIsPackageInstalled;
	}

	protected static boolean isStorePackageInstalled(Context context) {
		return isPackageInstalled(context, LORRIVIA_APP_STORE_PKG_NAME);
	}

}
