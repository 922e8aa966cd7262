/*
 * Runs a Google Play licence check for EvsaVexActivity.instance with a StrictPolicy and
 * LICENSING_KEY. A refusal is logged, and a dialog the player cannot dismiss is shown on the UI
 * thread; its Ok button finishes the activity. runOnUiThread is needed because the callback may
 * arrive on another thread.
 */
package com.evsavex.googleLicensing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.evsavex.android.EvsaVexActivity;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Checks the running game's licence with Google Play's licensing service. A refused licence is told to
 * the player, and the game closes when the player answers.
 */
public class GoogleLicensing
{
	public static void doCheck()
	{
		// Captured as final so that the callback and the dialog use the activity that was current
		// when the check began.
		final EvsaVexActivity activity = EvsaVexActivity.instance;
		LicenseChecker checker = new LicenseChecker(activity, new StrictPolicy(), EvsaVexActivity.LICENSING_KEY);
		checker.checkAccess(new LicenseCheckerCallback()
		{
			public void dontAllow(int reason)
			{
				Log.i("LICENSING", "NOT LICENSED: " + reason);
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Application not licensed")
						.setMessage("This copy of the game is not licensed. Please buy it on Google Play.")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								activity.finish();
							}
						});
						builder.show();
					}
				});
			}
		});
	}
}
