/*
 * Abstract base for store integrations that holds the store's app ID and URLs, maps game keys to
 * store IDs for achievements and leaderboards, and supplies default lifecycle and social hooks.
 * Each hook logs and returns false when the inherited usable() check fails, and returns true
 * otherwise, so a true result means the base checks passed. A static flag shared by all instances
 * lets only the first store's enable() succeed. init expects mStoreID to be set before it runs and
 * disables the module if it is still __NONE__.
 */
package com.evsavex._3rdParty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evsavex._3rdParty.interfaces._3rdPartyActivityInterface;
import com.evsavex._3rdParty.interfaces._3rdPartySocialInterface;

import com.evsavex.neogeo.R;

import java.util.Hashtable;

/**
 * Base class for store modules (achievements, leaderboards and store links).
 * Only one store can be enabled at a time.
 */
public abstract class _3rdPartyStore extends _3rdParty
	implements _3rdPartyActivityInterface, _3rdPartySocialInterface {

	/**
	 * Static, so one flag serves every subclass instance in the process. It is set on the first
	 * successful enable() and never cleared in this class, so a second store, for example AMAZON
	 * after GOOGLE_PLAY, is refused with a message.
	 */
	private static boolean mSingleStoreAlreadyEnabled = false;
	
	protected boolean mCustomURLs = false;
	
	/**
	 * The application identifier in the store
	 */
	public String mAppID = "";
	
	/**
	 * The full store URL to the other game pages (with the protocol)
	 */
	public String mMoreGamesURL = "";
	public String mRateThisAppURL = "";
	public String mContactURL = "";
	
	/**
	 * __NONE__ is the default value of mStoreID, and init treats it as unset.
	 */
	public enum StoreID {
		__NONE__, GOOGLE_PLAY, AMAZON, TSTORE, WORKERBEE, STANDALONE
	};
	
	/**
	 * Maps each game key to its store ID, with one table for achievements and one for
	 * leaderboards. Hashtable throws NullPointerException on a null key or value, and putting an
	 * existing key replaces its earlier ID.
	 */
	protected Hashtable<String, String> mAchievementsID = new Hashtable<String, String>();
	protected Hashtable<String, String> mLeaderboardsID = new Hashtable<String, String>();
	
	protected StoreID mStoreID = StoreID.__NONE__;
	
	/**
	 * Add an achievement to the list
	 * @param key	- the game key representing this achievement
	 * @param id	- the store id representing this achievement
	 */
	public void addAchievement(String key, String id) {
		mAchievementsID.put(key, id);
	}
	
	/**
	 * Add a leaderboard to the list
	 * @param key	- the game key representing this leaderboard
	 * @param id	- the store id representing this leaderboard
	 */
	public void addLeaderboard(String key, String id) {
		mLeaderboardsID.put(key, id);
	}
	
	@Override
	public boolean connect() { 
		// The same guard opens every hook below: if usable() fails, the call is logged and
		// reported as false without further work.
		if (!usable()) {
			Log.d(LOG_TAG, "connect() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean disconnect() {
		if (!usable()) {
			Log.d(LOG_TAG, "disconnect() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public void enable() {
		if (mSingleStoreAlreadyEnabled == false) {
			// super.enable() runs before the flag is set, so the flag is claimed even if the
			// parent's enable has no lasting effect.
			super.enable();
			mSingleStoreAlreadyEnabled = true;
		} else {
			notifyMSG("You can't enable more than one store (" + LOG_TAG + ")");
		}
	}
	
	public StoreID getStoreID()
	{
		return mStoreID;
	}
	
	public abstract void gotoMoreGames(); 
	public abstract void gotoRateThisApp();
	
	public abstract void gotoContact();
	
	@Override
	public void init(Activity activity, int resID) {
		super.init(activity, resID);
		// The store ID must be assigned before init runs. If it is still __NONE__ after the
		// parent's init, the module is disabled and a message is shown.
		if (mStoreID == StoreID.__NONE__) {
			notifyMSG("Store ID must be set");
			disable();
		}
	}
	
	@Override
	public boolean isConnected() {
		if (!usable()) {
			Log.d(LOG_TAG, "isConnected() isn't available.");
			return false;
		}
		
		return true;
	}
		
	@Override
	public boolean isSignedOut() {
		if (!usable()) {
			Log.d(LOG_TAG, "isSignedOut() isn't available.");
			return false;
		}
		
		return true;
	}
	
	public boolean isStoreID(StoreID id)
	{
		return mStoreID == id;
	}
	
	@Override
	public boolean loadAchievements() { 
		if (!usable()) {
			Log.d(LOG_TAG, "loadAchievements() isn't available.");
			return false;
		}
		// Connection is checked only after usable(). In this base class isConnected() is true
		// whenever usable() is, so this branch matters only when a subclass overrides
		// isConnected().
		if (!isConnected()) {
			notifyMSG(R.string.ggs_error);
			return false;
		}
		
		return true;
	}
	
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
		
		return true;
	}
	
	@Override
	public boolean onResume() {
		if (!usable()) {
			Log.d(LOG_TAG, "onResume() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onStart() {
		if (!usable()) {
			Log.d(LOG_TAG, "onStart() isn't available.");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onStop() {
		if (!usable()) {
			Log.d(LOG_TAG, "onStop() isn't available.");
			return false;
		}
		
		return true;
	}
	
	protected void openURL(String link) {
		if (!usable())
			return;
	
		// Open location
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Opens the link through the inherited linked activity. Android throws
		// ActivityNotFoundException if no installed app can handle the parsed URI.
		mLinkedActivity.startActivity(i);
	}

	@Override
	public boolean postAchievement(String key, boolean event) { 
		// An empty map fails here, before the connection check, so the user gets no error message,
		// only a log line.
		if (!usable() || mAchievementsID.isEmpty()) {
			Log.d(LOG_TAG, "postAchievement() isn't available.");
			return false;
		}
		if (!isConnected()) {
			notifyMSG(R.string.ggs_error_show_achiev);
			return false;
		} else {
			String id = mAchievementsID.get(key);
			// A key that was never added makes get return null. An empty ID is rejected too, so
			// postAchievement("boss", true) with "boss" mapped to "" returns false.
			if (id == null || id.length() == 0) {
				Log.d(LOG_TAG, "Missing achievement ID for "+key);
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean postScore(String key, int score) { 
		if (!usable() || mLeaderboardsID.isEmpty()) {
			Log.d(LOG_TAG, "postScore() isn't available.");
			return false;
		}
		if (!isConnected()) {
			notifyMSG(R.string.ggs_error_show_achiev);
			return false;
		} else {
			String id = mLeaderboardsID.get(key);
			// Same lookup rule as for achievements, applied to the leaderboard map.
			if (id == null || id.length() == 0) {
				Log.d(LOG_TAG, "Missing leaderboard ID for "+key);
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean showAchievements() {
		if (!usable()) {
			Log.d(LOG_TAG, "showAchievements() isn't available.");
			return false;
		}
		// The failure message uses a string resource, so it follows the app's localisation.
		if (!isConnected()) {
			notifyMSG(R.string.ggs_error);
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean showDashboard() {
		if (!usable()) {
			Log.d(LOG_TAG, "showDashboard() isn't available.");
			return false;
		}
		if (!isConnected()) {
			notifyMSG(R.string.ggs_error);
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean showLeaderboards() { 
		if (!usable()) {
			Log.d(LOG_TAG, "showLeaderboards() isn't available.");
			return false;
		}
		if (!isConnected()) {
			notifyMSG(R.string.ggs_error);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Check the parameters and refine them as needed
	 */
	public abstract void validate();
}
