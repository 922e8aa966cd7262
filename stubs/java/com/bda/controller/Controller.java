/*
 * Stand-in for MOGA's controller SDK (a device and its controller service, not served).
 * It knows no MOGA until a test's own call (connect) connects one; pausing and resuming the service
 * have nothing to do here.
 */
package com.bda.controller;

import android.content.Context;

public class Controller
{
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;
	public static final int ACTION_VERSION_MOGA = 0;
	public static final int ACTION_VERSION_MOGAPRO = 1;

	private static int sConnection = ACTION_DISCONNECTED;
	private static int sVersion = ACTION_VERSION_MOGA;

	/** A test's own call: a MOGA (a MOGA Pro when pro) connects */
	public static void connect(boolean pro)
	{
		sConnection = ACTION_CONNECTED;
		sVersion = pro ? ACTION_VERSION_MOGAPRO : ACTION_VERSION_MOGA;
	}

	public static Controller getInstance(Context context)
	{
		return new Controller();
	}

	public boolean init()
	{
		return true;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public int getState(int state)
	{
		return state == STATE_CONNECTION ? sConnection : sVersion;
	}
}
