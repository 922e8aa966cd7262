package com.evsavex._3rdParty;

/**
 * Base class for shop modules, shown over the game.
 */
public abstract class _3rdPartyShop extends _3rdParty {

	/**
	 * The shop identifier
	 */
	public String mShopID = "";
	/**
	 * The shop access token
	 */
	public String mShopToken = "";
	
	/**
	 * Show the shop
	 */
	public abstract void show();
	
	/**
	 * Hide the shop
	 */
	public abstract void hide();
	
	/**
	 * Tells if the shop is shown
	 */
	public abstract boolean isVisible();
}
