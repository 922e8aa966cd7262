package com.evsavex._3rdParty.impls.store;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex.utils.GameProperties;

import java.util.EnumSet;
import java.util.IllegalFormatException;

/**
 * Amazon implementation.
 */
public class _3rdPartyStore_Amazon extends _3rdPartyStore {
	// Amazon
	private AmazonGamesClient amazonGamesClient = null;
	/**
	 * These are the features requested from initialize() in connect().
	 */
	public EnumSet<AmazonGamesFeature> amazonGamesFeatures = EnumSet.of(
			AmazonGamesFeature.Achievements,
			AmazonGamesFeature.Leaderboards
			);
	public AmazonGamesCallback amazonGamesCallback = new AmazonGamesCallback() {
		//Call when service is ready
	    @Override
	    public void onServiceReady(AmazonGamesClient amazonGamesClient) {
	    	// The parameter shadows the field, so the outer instance must be named here. Without
	    	// the qualifier the client would never be stored, and isConnected() would stay false.
	    	_3rdPartyStore_Amazon.this.amazonGamesClient = amazonGamesClient;
	    	Log.d(LOG_TAG, "Service ready!");
	    }
	 
	    //Call when service could not be initiallized.   
	    @Override
	    public void onServiceNotReady     (AmazonGamesStatus reason) {
	    	amazonGamesClient = null;
	    	Log.d(LOG_TAG, "Service ready!");
	    }
	};

	public _3rdPartyStore_Amazon() {
		LOG_TAG = "Amazon";
		mStoreID = StoreID.AMAZON;

		mMoreGamesURL = "http://www.amazon.com/gp/mas/dl/android?p=%s&showAll=1"; // DEFAULT
		mContactURL = "";
		mRateThisAppURL = "";
	}

	@Override
	protected void _Enable() {
	}

	@Override
	protected void _Init(int properties_id) {
		if (properties_id <= 0) {
			Log.d(LOG_TAG, "Nothing loaded from file.");

		} else {
			// Once a properties file is found, all three URLs come from it, even empty ones. The
			// More Games URL is then no longer formatted.
			GameProperties aGameProperties = GameProperties.getInstance(mLinkedActivity, properties_id); 
			if (aGameProperties != null) {
				mMoreGamesURL = aGameProperties.getString("Amazon.MoreGamesURL");
				mContactURL = aGameProperties.getString("Amazon.ContactURL");
				mRateThisAppURL = aGameProperties.getString("Amazon.RateThisAppURL");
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
	
	/**
	 * Launch the request to connect to an Store Account
	 * 
	 * @return true if connect() request was launched, false otherwise
	 */
	@Override
	public boolean connect() {
		boolean res = false;
		
		// Skips initialize() when a client is already held, so it is not requested twice. The
		// client only arrives later in onServiceReady(), so a true result means the request was
		// launched, not that the connection exists yet.
		if (super.connect() && !isConnected()) {
			AmazonGamesClient.initialize(mLinkedActivity, amazonGamesCallback, amazonGamesFeatures);
			
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Disconnect from Store Account
	 * 
	 * @return true if disconnect() request was launched, false otherwise
	 */
	@Override
	public boolean disconnect() {
		boolean res = false;
		
		// The field is cleared right after release(), so isConnected() turns false at once rather
		// than waiting for any callback.
		if (super.disconnect() && isConnected()) {
			AmazonGamesClient.release();
			amazonGamesClient = null;
			
			res = true;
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
			// Connected requires both the base state and a client handed over by onServiceReady().
			res = (amazonGamesClient != null);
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
			res = !isConnected();
		}
		
		return res;
	}
	
	/**
	 * Callback Enumeration for Activity
	 * 
	 * @return	true if onPause() was executed, false otherwise
	 */
	@Override
	public boolean onPause() {
		boolean res = false;
		
		if (super.onPause()) {
			// The client is released on every pause and re-initialized on resume. The return value
			// reflects only the base call.
			disconnect();			
			res = true;
		}
		
		return res;		
	}
	
	/**
	 * Callback Enumeration for Activity
	 * 
	 * @return	true if onResume() was executed, false otherwise
	 */
	@Override
	public boolean onResume() {
		boolean res = false;
		
		if (super.onResume()) {
			connect();
			res = true;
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
				// URLs loaded from the properties file are used as they are. Only the built-in
				// default is treated as a format string.
				if (mCustomURLs) {
					openURL(mMoreGamesURL);
					
				} else {
					try {
						// The %s in the default is filled with the package name. For package
						// "a.b.c" this gives "...?p=a.b.c&showAll=1".
						String aURL = String.format(mMoreGamesURL, mLinkedActivity.getApplicationContext().getPackageName());
						
						if (aURL.length() > 0) {
							openURL(aURL);
						}
					}
					catch (IllegalFormatException e){
						Log.d(LOG_TAG, "Invalid More Games URL.");
					}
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
	 * @param increment		Passed to the base class; the achievement is always set to full progress
	 * 
	 * @return 				true if operation of setAchievementIncrement() was executed, false otherwise
	 */	
	@Override
	public boolean postAchievement(String achievementID, boolean increment) {
		boolean res = false;
		
		if (super.postAchievement(achievementID, increment) && isConnected()) {
			
	        // The client calls run on the UI thread. The method returns true as soon as the post
	        // is queued. Success or failure shows up only in the log.
	        mLinkedActivity.runOnUiThread(new Runnable() {
	            public void run() {
	        		// Progress is always 100, so the achievement is fully unlocked whatever
	        		// increment is. The store ID comes from mAchievementsID, keyed by the game's
	        		// own ID.
	        		amazonGamesClient.getAchievementsClient()
	        			.updateProgress(mAchievementsID.get(achievementID), 100.0f)
	        			.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
	    		            @Override
	    		            public void onComplete(final UpdateProgressResponse result) {
	    	            		if (result.isError()) {
	    	            			Log.d(LOG_TAG, "Achievement "+ achievementID +" post FAILED.");
	    	            		
	    	            		} else {
	    	            			Log.d(LOG_TAG, "Achievement "+ achievementID +" post SUCCESS.");
	    	            		}
	    		            }
	    		        });
	            }
	        });
			
			res = true;
		}

		return res;
	}
	
	/**
	 * 
	 * Post a Score on Java side and get status back to change positive/negative every native side
	 * 
	 * @param leaderboardID	The Leaderboard to post
	 * @param score			The score to post to Store Account
	 * 
	 * @return	true if operation of setScore() was executed, false otherwise
	 */
	@Override
	public boolean postScore(String leaderboardID, int score) {
		boolean res = false;
		
		if (super.postScore(leaderboardID, score) && isConnected()) {
			
	        mLinkedActivity.runOnUiThread(new Runnable() {
	            public void run() {
	        		// The leaderboard ID is mapped through mLeaderboardsID the same way.
	        		amazonGamesClient.getLeaderboardsClient()
	        			.submitScore(mLeaderboardsID.get(leaderboardID), score)
	        			.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
	                        @Override
	                        public void onComplete(final SubmitScoreResponse result) {
	                    		if (result.isError()) {
	                    			Log.d(LOG_TAG, "Score "+ leaderboardID +"("+ score +") post FAILED.");
	                    		
	                    		} else {
	                    			Log.d(LOG_TAG, "Score "+ leaderboardID +"("+ score +") post SUCCESS.");
	                    		}
	                        }
	                    });
	            }
	        });
	        

			res = true;
		}
		
		return res;
	}
	
    /**
     * Show achievements on Store
     * 
     * @return  true if operation of showAchievements() was executed, false otherwise
     */
	@Override
	public boolean showAchievements() {
		boolean res = false;

		if (super.showAchievements() && isConnected()) {
			
	        mLinkedActivity.runOnUiThread(new Runnable() {
	            public void run() {
	        		amazonGamesClient.getAchievementsClient().showAchievementsOverlay();
	            }
	        });
			
			res = true;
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
		boolean res = false;

		if (super.showLeaderboards() && isConnected()) {
			
	        mLinkedActivity.runOnUiThread(new Runnable() {
	            public void run() {
	        		amazonGamesClient.getLeaderboardsClient().showLeaderboardsOverlay();
	            }
	        });
			
			res = true;
		}
		
		return res;
	}
}
