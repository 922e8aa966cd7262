/*
 * Static helpers that end the current process or bring up keyboard selection, either the system
 * input method picker or the settings screen for language and input. Each logs its own call; the
 * picker reports whether it could be shown, while the settings launch logs any failure and carries
 * on.
 */
package com.lorrivia.host.drm;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

class TaskManagerHelper {
	public static final String TAG = TaskManagerHelper.class.getSimpleName();

	/**
	 * Kill the current process
	 */
	public static void killMyProcess(){
		Logger.debug(TAG+": killMyProcess()");
		int pid = android.os.Process.myPid();
		
		// Killing its own pid ends the app, so callers should not rely on code after this call.
		android.os.Process.killProcess(pid);
	}
	
	public static boolean showInputMethodPicker(Context context) {
		Logger.debug(TAG+": showInputMethodPicker");
		
		boolean success = false;

		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);		

		// getSystemService may return null, which is reported as false.
		if (inputMethodManager != null) {
			inputMethodManager.showInputMethodPicker();
			success = true;
		} else {
			Logger.error(TAG+": showInputMethodPicker: Failed: InputMethodManager IS NULL");
		}

		return success;
	}

	public static void startActivityForInputMethodSettings(Context context) {
		Logger.debug(TAG+": startActivityForInputMethodSettings");
		
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings",
					"com.android.settings.LanguageSettings");
			// NEW_TASK is required when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ex) {
			Logger.error(TAG+": startActivityForInputMethodSettings: Failed: Exception: "+ex);

			Logger.printStackTrace(ex);
		}

	}
}
