package com.evsavex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evsavex.utils.StringsLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tv.ouya.console.api.OuyaFacade;

/**
 * Start screen of the older version: loads the texts the game screens ask for, starts the game screen
 * (the OUYA one on OUYA hardware) and finishes.
 */
public class LaunchActivity extends Activity
{
	public static final boolean USE_FMOD = false;
	public static StringsLoader strings;

	private static final String STRINGS_FILE = "strings.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		strings = new StringsLoader(copyAsset(STRINGS_FILE));

		if (OuyaFacade.getInstance().isRunningOnOUYASupportedHardware())
			startActivity(new Intent(this, OuyaActivity.class));
		else
			startActivity(new Intent(this, EvsaVexActivity.class));
		finish();
	}

	/** StringsLoader reads a file: the asset is written out to the files folder first */
	private String copyAsset(String name)
	{
		File file = new File(getFilesDir(), name);
		try
		{
			InputStream in = getAssets().open(name);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			out.close();
			in.close();
		}
		catch (IOException e)
		{
			Log.e("LaunchActivity", "Could not write out " + name + ": " + e.getMessage());
		}
		return file.getAbsolutePath();
	}
}
