/*
 * Reads the device's Settings.Secure ANDROID_ID through the given context's content resolver.
 */
package com.lorrivia.host.drm;

import android.content.Context;
import android.provider.Settings;

class HardwareHelper {
	public static final String TAG = HardwareHelper.class.getSimpleName();

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
