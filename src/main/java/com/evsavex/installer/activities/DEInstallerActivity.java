package com.evsavex.installer.activities;

import com.evsavex.game.base.activities.DEMainActivity;

public class DEInstallerActivity
{
	/**
	 * The text of the string resource named key, read through the running game activity
	 */
	public static String getString(String key)
	{
		DEMainActivity activity = DEMainActivity.instance;
		int id = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
		return activity.getString(id);
	}
}
