/*
 * Stand-in for Google's licensing library's LicenseChecker (Google Play's licence server, not served).
 * The licence server always refuses: a check answers dontAllow(NOT_LICENSED), later on the main thread
 * as the library answers from its own thread.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(final LicenseCheckerCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}
}
