/*
 * Stand-in for Flurry's analytics agent (analytics service, not served): sessions are only logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session started: " + context.getClass().getName());
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended: " + context.getClass().getName());
	}
}
