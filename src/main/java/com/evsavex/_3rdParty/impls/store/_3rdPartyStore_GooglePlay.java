package com.evsavex._3rdParty.impls.store;

import android.content.Intent;
import android.util.Log;

import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex._3rdParty.helpers.store.GooglePlay.GameHelper;
import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.utils.GameProperties;
import com.google.android.gms.games.Games;

/**
 * GooglePlay implementation.
 */
public class _3rdPartyStore_GooglePlay extends _3rdPartyStore implements GameHelper.GameHelperListener {
	// Google's GameHelper
	private GameHelper gameHelper;
	
	// Other GIDs to pass to startActivityForResult
	private final int REQUEST_ACHIEVEMENTS = 4096;
	private final int REQUEST_LEADERBOARDS = 4097;

	public _3rdPartyStore_GooglePlay() {
		LOG_TAG = "GooglePlay";
		mStoreID = StoreID.GOOGLE_PLAY;

		mMoreGamesURL = "https://play.google.com/store/apps/developer?id=EvsaVex&referrer=utm_source%3DDotMoreGames%26utm_medium%3Dcpc%26utm_campaign%3D"; // DEFAULT		
		mContactURL = "";
		mRateThisAppURL = "market://details?id=";
	}

	@Override
	protected void _Enable() {
	}

	@Override
	protected void _Init(int properties_id) {
		gameHelper = new GameHelper(mLinkedActivity, GameHelper.CLIENT_GAMES);
	    gameHelper.enableDebugLog(true);
	    gameHelper.setMaxAutoSignInAttempts(0);
	    gameHelper.setup(this);
	    
		if (properties_id <= 0) {
			Log.d(LOG_TAG, "Nothing loaded from file.");

		} else {
	    	GameProperties aGameProperties = GameProperties.getInstance(mLinkedActivity, properties_id); 
	    	if (aGameProperties != null) {
	    		mMoreGamesURL = aGameProperties.getString("GooglePlay.MoreGamesURL");
	    		mContactURL = aGameProperties.getString("GooglePlay.ContactURL");
	    		mRateThisAppURL = aGameProperties.getString("GooglePlay.RateThisAppURL");
	    		mCustomURLs = true;
	    	}    	
	    }
	}

	@Override
	protected boolean _Usable() {
		return true;
	}

	@Override
	public void validate() {
	}
	
	// Code for GameHelper

	/**
	 * Launch the request to connect to an Store Account
	 * 
	 * @return	true if connect() request was launched, false otherwise
	 */
	@Override
	public boolean connect() {
		boolean res = super.connect();

		if (res) {
			gameHelper.beginUserInitiatedSignIn();
		}
		
		return res;
	}
	
	/**
	 * Disconnect from Store Account
	 * 
	 * @return	true if disconnect() request was launched, false otherwise
	 */
	@Override
	public boolean disconnect() {
		boolean res = super.disconnect();

		if (res) {
			gameHelper.signOut();
			
			DEMainActivity.nativeSetSignIn(false);
		}

		return res;
	}
	
	/**
	 * Is connected to Store Account
	 */
	@Override
	public boolean isConnected() {
		boolean res = super.isConnected();
		
		if (res) {
			res = gameHelper.isSignedIn();
		}
		
		return res;
	}
	
	/**
	 * Is signed out of Store Account
	 */
	@Override
	public boolean isSignedOut() {
		boolean res = super.isSignedOut();
		
		if (res) {
			res = gameHelper.isSignedOut();
		}
		
		return res;
	}
	
	/**
	 * Callback Enumeration for Activity
	 * 
	 * @param requestCode	The integer request code originally supplied to startActivityForResult()
	 * @param resultCode	The integer result code returned by the child activity through its setResult().
	 * @param intent		An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 * 
	 * @return	true if onActivityResult() was executed, false otherwise
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		boolean res = super.onActivityResult(requestCode, resultCode, intent);
		
		if (res) {
			gameHelper.onActivityResult(requestCode, resultCode, intent);
		}
		
		return res;		
	}

	/**
	 * Callback Enumeration for Activity
	 * 
	 * @return	true if onStart() was executed, false otherwise
	 */
	@Override
	public boolean onStart() {
		boolean res = super.onStart();
		
		if (res) {
			gameHelper.onStart(mLinkedActivity);
		}
		
		return res;		
	}

	/**
	 * Callback Enumeration for Activity
	 * 
	 * @return	true if onStop() was executed, false otherwise
	 */
	@Override
	public boolean onStop() {
		boolean res = super.onStop();
		
		if (res) {
			gameHelper.onStop();
		}
		
		return res;		
	}
	
	/**
	 * Go to 'Contact Page' on Store
	 */
	@Override
	public void gotoContact() {
	}
	
	/**
	 * Go to 'Rate This App Page' on Store
	 */
	@Override
	public void gotoRateThisApp() {
		if (usable()) {
			if (mRateThisAppURL == null || mRateThisAppURL.length() <= 0) {
				Log.d(LOG_TAG, "Invalid More Games URL.");
				
			} else {
				if (mCustomURLs) {
					openURL(mRateThisAppURL);
					
				} else {
					openURL(mRateThisAppURL + mLinkedActivity.getApplicationContext().getPackageName());
				}
			}
			
		} else {
			Log.d(LOG_TAG, "gotoRateThisApp() isn't available.");
		}
	}
	
	/**
	 * Go to 'More Games Page' on Store
	 */
	@Override
	public void gotoMoreGames() {
		if (usable()) {		
			if (mMoreGamesURL == null || mMoreGamesURL.length() <= 0) {
				Log.d(LOG_TAG, "Invalid More Games URL.");
				
			} else {
				if (mCustomURLs) {
					openURL(mMoreGamesURL);
					
				} else {
					openURL(mMoreGamesURL + mLinkedActivity.getApplicationContext().getPackageName());
				}
			}
			
		} else {
			Log.d(LOG_TAG, "gotoMoreGames() isn't available.");
		}
	}
	
	/**
	 * 
	 * Post an Achievement on Java side and get status back to change positive/negative every native side
	 * 
	 * @param achievementID	The Achievement to post
	 * @param increment		If true the achievement is incremented count by 1 otherwise is unlocked
	 * 
	 * @return 				true if operation of setAchievementIncrement() was executed, false otherwise
	 */
	@Override
	public boolean postAchievement(String achievementID, boolean increment) {
		boolean res = super.postAchievement(achievementID, increment);
		if (res) {
			if (gameHelper.isSignedIn()) {
				if (increment) {
					Log.i(LOG_TAG, "Achievement increment: " + achievementID);
					Games.Achievements.increment(gameHelper.getApiClient(), mAchievementsID.get(achievementID), 1);
				
				} else {
					Log.i(LOG_TAG, "Achievement unlocked: " + achievementID);
					Games.Achievements.unlock(gameHelper.getApiClient(), mAchievementsID.get(achievementID));
				}
				
			} else {
				res = false;
			}
		}

		return res;
	}
		
	/**
	 * Post a Score on Java side and get status back to change positive/negative every native side
	 * 
	 * @param leaderboardID	The Leaderboard to post
	 * @param score			The score to post to Store Account
	 * 
	 * @return	true if operation of setScore() was executed, false otherwise
	 */
	@Override
	public boolean postScore(String leaderboardID, int score) {
		boolean res = super.postScore(leaderboardID, score);
		if (res) {
			if (gameHelper.isSignedIn()) {
				Log.i(LOG_TAG, "Score submit: " + score + "(" + leaderboardID + ")");
				Games.Leaderboards.submitScore(gameHelper.getApiClient(), mLeaderboardsID.get(leaderboardID), score);
				
			} else {
				res = false;
			}
		}

		return res;
	}
	
    /**
     * Show achievements on Store
     * 
     * @return	true if operation of showAchievements() was executed, false otherwise
     */
	@Override
	public boolean showAchievements() {
		Log.d("atomicDebug", " showAchievements0");
		boolean res = super.showAchievements();
		if (res) {
			Log.d("atomicDebug", " showAchievements1");
			if (gameHelper.isSignedIn()) {
				Log.d("atomicDebug", " isSignedIn0");
				mLinkedActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()),
					REQUEST_ACHIEVEMENTS);
				
			} else {
				Log.d("atomicDebug", " isSignedIn1");
				res = false;
			}
		}

		return res;
	}

	/**
	 * Show Leaderboards on Store
	 * 
	 * @return	true if operation of showLeaderboard() was executed, false otherwise
	 */
	@Override
	public boolean showLeaderboards() {
		boolean res = super.showLeaderboards();
		if (res) {
			if (gameHelper.isSignedIn()) {
				mLinkedActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()),
						 REQUEST_LEADERBOARDS);
				
			} else {
				res = false;
			}
		}
		
		return res;
	}
	
	/**
	 * Sign In Succeeded.
	 */
	@Override
	public void onSignInSucceeded () {
		DEMainActivity.nativeSetSignIn(true);
		Log.i(LOG_TAG, "onSignInSucceeded");
	}
	
	/**
	 * Sign In Failed.
	 */
	@Override
	public void onSignInFailed () {
		DEMainActivity.nativeSetSignIn(false);
		Log.e(LOG_TAG, "onSignInFailed");
	}		
}
