/*
 * Adapts the shop base class to a provider configured by an ID and token pair. Enabling loads a
 * native library, init reads both values from a properties resource, and the usability check
 * rejects missing or placeholder values with a toast. show and hide do nothing, and the visibility
 * flag is never set by the code here.
 */
package com.evsavex._3rdParty.impls.shop;

import android.util.Log;
import android.widget.Toast;

import com.evsavex._3rdParty._3rdPartyShop;
import com.evsavex.utils.GameProperties;

/**
 * FabZatShop implementation.
 */
public class _3rdPartyShop_FabZat extends _3rdPartyShop {
	/**
	 * Static, so every instance shares it; it stays false because no method here assigns it.
	 */
	private static boolean mVisible = false;

	public _3rdPartyShop_FabZat() {
		LOG_TAG = "FabZat";
	}

	@Override
	protected void _Enable() {
		Log.i(LOG_TAG, "Enabled.");
		loadLibrary("fabjni");
	}

	@Override
	protected void _Init(int properties_id) {
		// A non-positive id means there is no properties resource, so the ID and token keep
		// whatever values they already had.
		if (properties_id <= 0) {
			Log.d(LOG_TAG, "Nothing loaded from file.");
			
		} else {
			GameProperties aGameProperties = GameProperties.getInstance(mLinkedActivity, properties_id);
			if (aGameProperties != null) {
				mShopID = aGameProperties.getString("FabZat.shopID");
				mShopToken = aGameProperties.getString("FabZat.shopToken");				
			}
		}		
	}

	@Override
	protected boolean _Usable() {
		boolean res = true;
		// Rejects empty values and the literal placeholders "shopId" and "shopToken" in any case;
		// for example, a token left as "SHOPTOKEN" fails.
		if (mShopID == null || mShopID.length() == 0 || mShopToken == null || mShopToken.length() == 0
				|| mShopID.equalsIgnoreCase("shopId") || mShopToken.equalsIgnoreCase("shopToken")) {
			Toast.makeText(mLinkedActivity, "Invalid FabZat store settings", Toast.LENGTH_LONG).show();
			res = false;
		}
		
		return res;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}
}
