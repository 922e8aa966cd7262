package com.evsavex._3rdParty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

/**
 * Abstract class that contains methods needed to interact with 3rd party modules
 */
public abstract class _3rdParty {

	/**
	 * Displayed when the game fails to load the native code.
	 */
	private static String ERROR__INIT = "An error occured. Your device might be incompatible with the game.\nPlease contact support@studio.example to get a refund.";
	
	/**
	 * Log tag
	 */
	protected String LOG_TAG = "_3rdParty";
	
	/**
	 * Tells if the module is enabled
	 */
	private boolean mEnabled = false;
	/**
	 * The activity linked to this module
	 */
	protected Activity mLinkedActivity = null;
	
	/**
	 * Enable the module-specific code
	 */
	protected abstract void _Enable();
	
	/**
	 * Initialize the module : data needed before performing the module specific code
	 * @param resID - the value passed to init()
	 */
	protected abstract void _Init(int resID);
	
	/**
	 * Tells if the module can be used
	 */
	protected abstract boolean _Usable();
	
	/**
	 * Disable the module
	 */
	public void disable() { mEnabled = false; }
	/**
	 * Enable the module
	 */
	public void enable() { mEnabled = true; _Enable(); }
	
	/**
	 * Initialize the module if it is enabled, otherwise disable it
	 * @param activity - the activity linked to this module
	 * @param resID - the value passed on to _Init()
	 */
	public void init(Activity activity, int resID) {
		if (mEnabled == false || activity == null) {
			mEnabled = false;
			mLinkedActivity = null;
			Log.d(LOG_TAG, "Disabled.");
		} else {
			mLinkedActivity = activity;
			_Init(resID);
		}
	}
	
	/**
	 * Tells if the module is enabled.<br/>
	 * Note that enabled doesn't mean the module is usable.
	 */
	public boolean isEnabled() { return mEnabled; }
	
	/**
	 * Load a library as a shared library
	 * @param libName should be privided without the 'lib' prefix and the '.so' suffix (e.g. libgame_glu.so => game_glu)
	 */
	protected void loadLibrary(String libName) {
		if (mEnabled == false) {
			Log.i(LOG_TAG, "Trying to load library "+libName+".\n" + "But this module isn't enabled.");
			return;
		}
		
		try {
			Log.i(LOG_TAG, "Trying to load library "+libName);
			System.loadLibrary(libName);
		} catch (UnsatisfiedLinkError e) {
			Log.e(LOG_TAG, "Failed to load library "+libName+" - "+e);
			if (mLinkedActivity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mLinkedActivity);
				builder.setMessage(ERROR__INIT).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						System.exit(0);
					}
				});
				builder.show();
			} else {
				System.exit(0);
			}
		}
	}
	
	protected void notifyMSG(final int msgID) {
		if (mLinkedActivity != null) {
			mLinkedActivity.runOnUiThread(new Runnable() {
		        public void run() {
		        	Toast.makeText(mLinkedActivity, msgID, Toast.LENGTH_SHORT).show();
		        }
		    });
		}
	}
	protected void notifyMSG(final CharSequence msg) {
		if (mLinkedActivity != null) {
			mLinkedActivity.runOnUiThread(new Runnable() {
		        public void run() {
		        	Toast.makeText(mLinkedActivity, msg, Toast.LENGTH_SHORT).show();
		        }
		    });
		}
	}
	
	/**
	 * Tells if a module can be used (usually enabled and provide a linked activity)
	 */
	public boolean usable() {
		if (mLinkedActivity == null || mEnabled == false)
			return false;
		return _Usable();
	}
}
