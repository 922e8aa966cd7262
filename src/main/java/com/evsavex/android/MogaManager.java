/*
 * Keeps a single, lazily created MOGA Controller, initialised once, and forwards pause and resume
 * to it; on resume it can report to EvsaVexActivity whether a controller is connected and whether
 * it is a MOGA Pro.
 */
package com.evsavex.android;

import android.app.Activity;
import android.content.Context;

import com.bda.controller.Controller;

/**
 * Holds the MOGA controller and reports its state (connected, MOGA Pro) to the engine.
 */
public class MogaManager
{
	private static MogaManager instance = null;

	private Controller mController;

	private MogaManager(Context context)
	{
		mController = Controller.getInstance(context);
		mController.init();
	}

	public static MogaManager getInstance(Context context)
	{
		// Not synchronized; once the instance exists, later context arguments are ignored.
		if (instance == null)
			instance = new MogaManager(context);
		return instance;
	}

	public void onPause()
	{
		mController.onPause();
	}

	public void onResume(Activity activity, boolean reportState)
	{
		mController.onResume();
		if (reportState)
			EvsaVexActivity.GetMogaInfos(mController.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED,
				mController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION) == Controller.ACTION_VERSION_MOGAPRO);
	}
}
