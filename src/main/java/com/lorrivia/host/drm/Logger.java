package com.lorrivia.host.drm;

import android.util.Log;

/**
 * Log lines of the DRM library: debug and verbose lines only when the debug mode is ON,
 * errors and stack traces always.
 */
class Logger {
	public static final String TAG = "LorriviaDrm";

	public enum DebugMode {
		ON, OFF
	}

	private static DebugMode debugMode = DebugMode.OFF;

	public static void setDebugMode(DebugMode mode) {
		debugMode = mode;
	}

	public static void debug(String message) {
		if (debugMode == DebugMode.ON)
			Log.d(TAG, message);
	}

	public static void verbose(String message) {
		if (debugMode == DebugMode.ON)
			Log.v(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void printStackTrace(Throwable throwable) {
		Log.e(TAG, Log.getStackTraceString(throwable));
	}
}
