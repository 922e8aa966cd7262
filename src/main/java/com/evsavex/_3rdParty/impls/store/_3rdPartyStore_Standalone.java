package com.evsavex._3rdParty.impls.store;

import com.evsavex._3rdParty._3rdPartyStore;

/**
 * Standalone implementation.
 */
public class _3rdPartyStore_Standalone extends _3rdPartyStore {

	public _3rdPartyStore_Standalone() {
		LOG_TAG = "Standalone";
		mStoreID = StoreID.STANDALONE;
	}

	@Override
	protected void _Enable() {
	}

	@Override
	protected void _Init(int properties_id) {
	}

	@Override
	protected boolean _Usable() {
		return true;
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
		notifyMSG("<Rate this app> isn't available\nin Standalone version");
	}
	
	/**
	 * Go to 'More Games Page' on Store
	 */
	@Override
	public void gotoMoreGames() {
		notifyMSG("<More Games> isn't available\nin Standalone version");
	}
	
    /**
     * Show achievements on Store
     * 
     * @return	true if operation of showAchievements() was executed, false otherwise
     */
	@Override
	public boolean showAchievements() {
		notifyMSG("<Achievements> aren't available\nin Standalone version");
		
		return false;
	}
	
	/**
	 * Show Leaderboards on Store
	 * 
	 * @return	true if operation of showLeaderboard() was executed, false otherwise
	 */
	 
	@Override
	public boolean showLeaderboards() {
		notifyMSG("<Leaderboards> aren't available\nin Standalone version");
		
		return false;
	}

	@Override
	public void validate() {
	}
}
