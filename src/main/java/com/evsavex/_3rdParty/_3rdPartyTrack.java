package com.evsavex._3rdParty;

import android.content.Intent;
import android.util.Log;

import com.evsavex._3rdParty.interfaces._3rdPartyActivityInterface;

/**
 * Base class for tracking modules, keeping track of the session state.
 */
public abstract class _3rdPartyTrack extends _3rdParty
	implements _3rdPartyActivityInterface {

	/**
	 * The analytics account id
	 */
	public String mTrackID = "";
	/**
	 * The analytics account signature
	 */
	public String mTrackSign = "";
	
	/**
	 * If mSessionStarted true and mSessionRunnig false, then onResume() should be called<br/>
	 * If mSessionStarted false, then onStart() should be called<br/>
	 * If mSessionStarted true and mSessionRunnig true, then onPause() should be called
	 */
	protected boolean mSessionStarted = false;
	/**
	 * If mSessionStarted true and mSessionRunnig false, then onResume() should be called<br/>
	 * If mSessionStarted false, then onStart() should be called<br/>
	 * If mSessionStarted true and mSessionRunnig true, then onPause() should be called
	 */
	protected boolean mSessionRunnig = false;
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (!usable()) {
			Log.d(LOG_TAG, "onActivityResult() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onBackPressed() {
		if (!usable()) {
			Log.d(LOG_TAG, "onBackPressed() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onCreate() {
		if (!usable()) {
			Log.d(LOG_TAG, "onCreate() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onDestroy() {
		if (!usable()) {
			Log.d(LOG_TAG, "onDestroy() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onPause() {
		if (!usable()) {
			Log.d(LOG_TAG, "onPause() isn't available.");
			return false;
		}
		
		if (mSessionStarted == true && mSessionRunnig == true) {
			mSessionRunnig = false;
			
			Log.d(LOG_TAG, "Session paused.");
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onResume() {
		if (!usable()) {
			Log.d(LOG_TAG, "onResume() isn't available.");
			return false;
		}
		
		if (mSessionStarted == true && mSessionRunnig == false) {
			mSessionRunnig = true;
			
			Log.d(LOG_TAG, "Session resumed.");
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onStart() {
		if (!usable()) {
			Log.d(LOG_TAG, "onStart() isn't available.");
			return false;
		}
	    
	    if (mSessionStarted == false) {
	    	mSessionStarted = true;
	    	
			Log.d(LOG_TAG, "Session started.");
			
			return true;
	    }
	    
	    return false;
	}
	
	@Override
	public boolean onStop() {
		if (!usable()) {
			Log.d(LOG_TAG, "onStop() isn't available.");
			return false;
		}
		
		if (mSessionStarted == true) {
			mSessionStarted = false;
			
		    Log.d(LOG_TAG, "Session ended.");
		    
		    return true;
		}
		
		return false;
	}
}
