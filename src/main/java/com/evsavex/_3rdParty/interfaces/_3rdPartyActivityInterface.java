package com.evsavex._3rdParty.interfaces;

import android.content.Intent;

/**
 * Activity callbacks passed on to a 3rd party module.
 * Each returns true if the module handled it.
 */
public interface _3rdPartyActivityInterface {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public boolean onBackPressed();
	public boolean onCreate();
	public boolean onDestroy();
	public boolean onPause();
	public boolean onResume();
	public boolean onStart();
	public boolean onStop();
}
