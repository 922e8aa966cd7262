/*
 * Adapts the store base class to a store client app. Init checks whether the client package is
 * installed, showing a dialog if it is not, and can replace the default URLs, app ID and PID from
 * a properties resource. _Usable returns the result of that install check. The rate and more-games
 * navigation open URLs only when usable() is true, while validate and gotoContact do nothing.
 */
package com.evsavex._3rdParty.impls.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex.neogeo.R;
import com.evsavex.utils.GameProperties;

import java.util.IllegalFormatException;
import java.util.List;

/**
 * TStore implementation.
 */
public class _3rdPartyStore_TStore extends _3rdPartyStore {
	/**
	 * Set only by _Init from checkAvailability, so it stays false until init has run.
	 */
	private boolean mAvailable = false;
	
	public String mPID = "";

	public _3rdPartyStore_TStore() {
		LOG_TAG = "TStore";
		mStoreID = StoreID.TSTORE;

		// DEFAULT
		mMoreGamesURL = "onestore://common/search/EVSAVEX";
		// Its %s is filled with mAppID in gotoRateThisApp, but only when the URLs did not come
		// from properties.
		mRateThisAppURL = "onestore://common/product/%s?view_type=1";
	}

	@Override
	protected void _Enable() {
	}

	@Override
	protected void _Init(int properties_id) {
    	// Runs even when no properties are loaded, so a missing client brings up the dialog on
    	// every init.
    	mAvailable = checkAvailability();
		
		if (properties_id <= 0) {
			Log.d(LOG_TAG, "Nothing loaded from file.");

		} else {
	    	GameProperties aGameProperties = GameProperties.getInstance(mLinkedActivity, properties_id); 
	    	if (aGameProperties != null) {
	    		mMoreGamesURL = aGameProperties.getString("TStore.MoreGamesURL");
	    		mContactURL = aGameProperties.getString("TStore.ContactURL");
	    		mRateThisAppURL = aGameProperties.getString("TStore.RateThisAppURL");
	    		mAppID = aGameProperties.getString("TStore.AppID");
	    		mPID = aGameProperties.getString("TStore.PID");
	    		// Marks the URLs as taken verbatim, so gotoRateThisApp opens the rate URL as is,
	    		// without formatting the app ID into it.
	    		mCustomURLs = true;
	    	}
		}
	}

	@Override
	protected boolean _Usable() {
	    return mAvailable;
	}

	/**
	 * TStore Check
	 * 
	 */
    public boolean checkAvailability(){
    	boolean ret = false;
    	
    	// TStore check
    	List<ApplicationInfo> appListAll = mLinkedActivity.getPackageManager().getInstalledApplications(0);
    	for(int i=0, size=appListAll.size(); i < size ; i++){
    		// Matches a substring of the package name, so any package whose name contains this
    		// string also counts as the client.
    		if(appListAll.get(i).packageName.indexOf("com.skt.skaf.A000Z00040") !=-1){
    			ret = true;
    			break;
    		}
    	}

    	if(!ret){
    		Log.i(LOG_TAG, "App TSTORE is NOT installed");
    		AlertDialog.Builder alert = new AlertDialog.Builder(mLinkedActivity);
    		alert.setMessage(R.string.tstore_client_error)
    		     .setPositiveButton(R.string.tstore_ok, new DialogInterface.OnClickListener() {
        	           // The OK listener is empty, so pressing it only closes the dialog.
        	           public void onClick(DialogInterface dialog, int id) {
    	            	   
        	           }
        	       });
    		alert.show();
    	}
    	
    	return ret;
    }    
	
	@Override
	public void validate() {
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
			// Requires both the app ID and the rate URL, even in the custom-URL branch, which
			// never uses the app ID.
			if (mAppID == null || mAppID.length() <= 0 || mRateThisAppURL == null || mRateThisAppURL.length() <= 0) {
				Log.d(LOG_TAG, "Invalid AppID or Rate URL.");

			} else {
				if (mCustomURLs) {
					openURL(mRateThisAppURL);
					
				} else {
					try {
						String aURL = String.format(mRateThisAppURL, mAppID);
			 			
			 			if (aURL.length() > 0) {
			 				openURL(aURL);
			 			}
					}
					catch (IllegalFormatException e){
						Log.d(LOG_TAG, "Invalid Rate URL.");
					}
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
			// Holds the constructor's search URL unless _Init replaced it from properties.
			if (mMoreGamesURL == null || mMoreGamesURL.length() <= 0) {
				Log.d(LOG_TAG, "Invalid More Games URL.");
				
			} else {
				openURL(mMoreGamesURL);
			}
			
		} else {
			Log.d(LOG_TAG, "gotoMoreGames() isn't available.");
		}
	}
}
