/*
 * Registers itself on the given activity for media mount, unmount, removal and eject broadcasts,
 * keeps mounted in step and calls the matching native hook.
 */
package com.evsavex.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

/**
 * Follows the external storage: tells the engine when the card is mounted or goes away.
 */
public class SDCardHandler extends BroadcastReceiver
{
	public static native void nativeMount();
	public static native void nativeUnmount();

	/**
	 * Starts from the storage state at construction, before any broadcast arrives.
	 */
	public boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	public SDCardHandler(Activity activity)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, and without this data scheme the filter would match
		// none of them.
		filter.addDataScheme("file");
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("SDCardHandler", intent.getAction());
		// Every other action, whether unmounted, removed or eject, counts as unmounting.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
		{
			mounted = true;
			nativeMount();
		}
		else
		{
			mounted = false;
			nativeUnmount();
		}
	}
}
