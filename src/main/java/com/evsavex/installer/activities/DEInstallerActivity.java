package com.evsavex.installer.activities;

import android.app.Activity;

import com.evsavex.game.multiplayer.MultiplayerAndroid;

public class DEInstallerActivity
{
	/**
	 * The text of the string resource named key, read through the game activity last handed to MultiplayerAndroid
	 */
	public static String getString(String key)
	{
		Activity activity = MultiplayerAndroid.Singleton().GetActivity();
		int id = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
		return activity.getString(id);
	}
}
