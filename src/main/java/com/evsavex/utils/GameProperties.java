/*
 * Loads a properties resource from the app's raw resources and caches one instance per resource id
 * in a static map, so later calls with the same id reuse it. Typed getters read string values and
 * fall back to fixed defaults when a key is missing.
 */
package com.evsavex.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public final class GameProperties
{
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, GameProperties> instances = new HashMap<Integer, GameProperties>();
	private Properties properties;
	
	private GameProperties(Context context, int resId)
	{
		this.properties = new Properties();
		try
		{
			InputStream rawResource = context.getResources().openRawResource(resId);
			this.properties.load(rawResource);
			rawResource.close();
		}
		catch (Exception e)
		{
			// A failed load leaves properties null, and getInstance uses that to tell a failed
			// load from a good one.
			this.properties = null;
			e.printStackTrace();
		}
	}

	public static GameProperties getInstance(Context context, int resId)
	{
		if(instances.get(resId) == null)
		{
			GameProperties instance = new GameProperties(context, resId);
			if (instance.properties != null)
			{
				instances.put(resId, instance);
			}
			else
			{
				// The null entry still makes get return null, so the next call for this id tries
				// the load again.
				instances.put(resId, null);
			}
		}
		// Null when loading failed, so callers must check the result before using the getters.
		return instances.get(resId);
	}
	
	private final String getProperty(String key)
	{
		if (this.properties != null)
		{
			return this.properties.getProperty(key);
		}

		return null;
	}

	public final boolean getBoolean(String key)
	{
		final String value = getProperty(key);
		// Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" read as
		// false.
		if(value != null)
			return Boolean.valueOf(value);
		else
			return false; // default value
	}
	
	public final int getInteger(String key)
	{
		final String value = getProperty(key);
		// A non-numeric value makes Integer.valueOf throw NumberFormatException. A missing key
		// returns -1, which looks the same as a stored -1.
		if(value != null)
			return Integer.valueOf(value);
		else
			return -1; // default value
	}
	
	public final String getString(String key)
	{
		return getProperty(key);
	}
}
