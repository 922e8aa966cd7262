/*
 * Stand-in for Google Play services' ConnectionResult (sign-in service, not served):
 * why a connection failed, and the screen that can resolve it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public final class ConnectionResult
{
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution)
	{
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(mResolution, requestCode);
	}
}
