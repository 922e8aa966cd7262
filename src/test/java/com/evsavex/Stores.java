package com.evsavex;

import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex.game.base.activities.DEMainActivity;

import java.lang.reflect.Field;

/**
 * Store enabling is static and one store a process: a test that needs another store (or none) makes it
 * the enabled one here, and gives Google Play back when done.
 */
public final class Stores
{
	public static void use(_3rdPartyStore store)
	{
		// Both shipped stores are disabled first, so none stays enabled next to the new one.
		DEMainActivity.mExtGooglePlay.disable();
		DEMainActivity.mExtStandalone.disable();
		try
		{
			// Clears the one-store flag by reflection; without this, enable() would refuse the new
			// store.
			Field single = _3rdPartyStore.class.getDeclaredField("mSingleStoreAlreadyEnabled");
			single.setAccessible(true);
			single.set(null, false);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		// A null store leaves no store enabled.
		if (store != null)
			store.enable();
	}
}
