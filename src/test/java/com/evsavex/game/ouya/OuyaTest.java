package com.evsavex.game.ouya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsavex.Engine;
import com.evsavex.Stores;
import com.evsavex.game.base.activities.DEMainActivity;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.Purchasable;

/**
 * Setup makes the device report as an OUYA, with a fresh key and three item names of which only
 * two are sold.
 */
@RunWith(RobolectricTestRunner.class)
public class OuyaTest
{
	/**
	 * The third name has no Purchasable, so index 2 can never be bought through the store.
	 */
	private static final String[] ITEMS = { "sword", "armor", "not-in-the-store" };

	private OuyaFacade facade;
	private byte[] key;

	@Before
	public void setUpTheGame() throws Exception
	{
		Stores.use(DEMainActivity.mExtGooglePlay);
		facade = new OuyaFacade();
		// Both singletons are reset so facade state and the manager instance do not carry over
		// between tests.
		ReflectionHelpers.setStaticField(OuyaFacade.class, "sInstance", facade);
		ReflectionHelpers.setStaticField(OuyaManager.class, "instance", null);
		// A new RSA public key each run; the tests compare the exact bytes handed to the facade.
		key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
		OuyaActivity.applicationKey = key;
		OuyaActivity.purchasableItems = ITEMS;
		OuyaActivity.purchasableList = new ArrayList<Purchasable>(Arrays.asList(new Purchasable("sword"), new Purchasable("armor")));
		// "ouya_1_1" makes the activity treat the hardware as an OUYA; tests that set
		// "generic_phone" take the offline path.
		ShadowBuild.setDevice("ouya_1_1");
		Engine.clear();
	}

	/**
	 * Messages logged under the activity's debug tag, in order.
	 */
	private static List<String> logs()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(OuyaActivity.DEBUG_KEY))
			lines.add(item.msg);
		return lines;
	}

	/**
	 * Read by reflection from a private field; null after destroy shows the facade was shut down.
	 */
	private static Bundle developerInfo(OuyaFacade facade)
	{
		return ReflectionHelpers.getField(facade, "mDeveloperInfo");
	}

	/** The engine asks to buy item index; the player answers the purchase screen, if one opens, with result */
	private static void buy(Activity activity, int index, int result, Intent answer)
	{
		// Invalid or offline requests open no screen, so no result is delivered. With a null
		// answer the request intent itself comes back, carrying the same product id.
		OuyaActivity.requestPurchase(index);
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		if (screen != null)
			shadowOf(activity).receiveResult(screen.intent, result, answer == null ? screen.intent : answer);
	}

	@Test
	public void onOuyaTheGameConnectsFetchesAndFollowsTheAccount()
	{
		ActivityController<OuyaActivity> controller = Robolectric.buildActivity(OuyaActivity.class).setup();
		OuyaActivity activity = controller.get();
		assertEquals("YOUR_OUYA_DEVELOPER_ID", developerInfo(facade).getString("tv.ouya.developer_id"));
		assertArrayEquals(key, developerInfo(facade).getByteArray("tv.ouya.developer_public_key"));
		assertEquals("OUYA Console", OuyaActivity.deviceName);
		assertEquals(DEMainActivity.CONTROLLER_OUYA, OuyaActivity.guessControllerId());
		assertTrue(logs().containsAll(Arrays.asList("Fetched products: sword,armor", "Fetched receipts: ")));
		// The preference defaults to true here, so false means the receipt fetch wrote it as not
		// owned.
		assertFalse(activity.getSharedPreferences(OuyaActivity.OUYA_PREF_FILE, 0).getBoolean("OUYA_KEY_sword", true));

		// An account change while running fetches receipts again; once stopped, the same broadcast
		// fetches nothing.
		activity.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, logs().stream().filter(line -> line.startsWith("Fetched receipts")).count());

		controller.pause().stop();
		activity.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, logs().stream().filter(line -> line.startsWith("Fetched receipts")).count());
		controller.destroy();
		assertNull(developerInfo(facade));
	}

	@Test
	public void controllerIdFollowsTheHardware()
	{
		// The activity is rebuilt after each device change: "pearlyn" gives FORGE, "mojo" OUYA,
		// any other device touch.
		ShadowBuild.setDevice("pearlyn");
		Robolectric.buildActivity(OuyaActivity.class).setup();
		assertEquals(DEMainActivity.CONTROLLER_FORGE, OuyaActivity.guessControllerId());
		ShadowBuild.setDevice("mojo");
		Robolectric.buildActivity(OuyaActivity.class).setup();
		assertEquals(DEMainActivity.CONTROLLER_OUYA, OuyaActivity.guessControllerId());

		ShadowBuild.setDevice("generic_phone");
		Robolectric.buildActivity(OuyaActivity.class).setup();
		assertEquals(DEMainActivity.CONTROLLER_TOUCH, OuyaActivity.guessControllerId());
		// The engine is created with the activity even off OUYA hardware.
		assertTrue(Engine.calls().toString().contains("nativeCreate(com.evsavex.game.ouya.OuyaActivity"));
	}

	@Test
	public void aPurchaseTheStoreAcceptsIsBoughtOnline()
	{
		OuyaActivity activity = Robolectric.buildActivity(OuyaActivity.class).setup().get();
		Engine.clear();
		facade.acceptPurchase("sword");
		// The first buy finishes nothing yet and only refreshes receipts. Once sword is owned, the
		// next request reports 1 at once.
		buy(activity, 0, Activity.RESULT_OK, null);
		assertTrue(Engine.calls().isEmpty());
		assertTrue(logs().contains("Fetched receipts: sword"));

		buy(activity, 0, Activity.RESULT_OK, null);
		assertEquals("[OuyaActivity.finishPayment(1)]", Engine.calls().toString());
	}

	@Test
	public void purchasesThatDoNotPass()
	{
		OuyaActivity activity = Robolectric.buildActivity(OuyaActivity.class).setup().get();
		// Out of range (3, -1), not for sale (2), refused, cancelled and another order's result:
		// six failures, each reported as 2.
		buy(activity, 3, Activity.RESULT_OK, null);
		buy(activity, -1, Activity.RESULT_OK, null);
		buy(activity, 2, Activity.RESULT_OK, null);
		buy(activity, 1, Activity.RESULT_OK, null);
		buy(activity, 1, Activity.RESULT_CANCELED, null);
		facade.acceptPurchase("armor");
		Intent otherOrder = new Intent().putExtra(OuyaFacade.EXTRA_ORDER_ID, "another-order")
			.putExtra(OuyaFacade.EXTRA_PRODUCT_ID, "armor");
		buy(activity, 1, Activity.RESULT_OK, otherOrder);
		assertEquals(6, Engine.calls().stream().filter("OuyaActivity.finishPayment(2)"::equals).count());
		// The store's refusal is logged with its code.
		assertTrue(logs().stream().anyMatch(line -> line.startsWith("Could not purchase product (code: 3004")));
	}

	@Test
	public void offlineTheOfflinePreferenceDecides()
	{
		ShadowBuild.setDevice("generic_phone");
		OuyaActivity activity = Robolectric.buildActivity(OuyaActivity.class).setup().get();
		Engine.clear();
		// Offline, the stored flag decides: sword, flagged true, passes with 1; armor, never
		// flagged, fails with 2.
		activity.getSharedPreferences(OuyaActivity.OUYA_PREF_FILE, 0).edit().putBoolean("OUYA_KEY_sword", true).commit();
		buy(activity, 0, Activity.RESULT_OK, null);
		buy(activity, 1, Activity.RESULT_OK, null);
		assertEquals("[OuyaActivity.finishPayment(1), OuyaActivity.finishPayment(2)]", Engine.calls().toString());
	}

	@Test
	public void ouyaManagerPurchaseFlow() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OuyaManager manager = startManager(activity);
		assertTrue(manager.isConnected());
		manager.onStart();

		// Index 5 fails without a screen. Index 0 opens the purchase screen for "sword", and
		// cancelling it fails.
		manager.requestPurchase(5);
		manager.requestPurchase(0);
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("sword", screen.intent.getStringExtra(OuyaFacade.EXTRA_PRODUCT_ID));
		facade.processActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("[OuyaManager.finishPayment(2), OuyaManager.finishPayment(2)]", Engine.calls().toString());

		manager.onStop();
		manager.onDestroy();
		assertNull(developerInfo(facade));
		// After destroy, getInstance builds a new manager. Off OUYA it is not connected, so the
		// armor preference alone makes the purchase pass.
		ShadowBuild.setDevice("generic_phone");
		activity.getSharedPreferences(OuyaManager.OUYA_PREF_FILE, 0).edit().putBoolean("OUYA_KEY_armor", true).commit();
		manager = OuyaManager.getInstance(activity);
		assertFalse(manager.isConnected());
		manager.requestPurchase(1);
		assertEquals("OuyaManager.finishPayment(1)", Engine.calls().get(2));
		manager.onDestroy();
	}

	private OuyaManager startManager(Activity activity)
	{
		// Key and item names must be set before getInstance builds the manager.
		OuyaManager.setApplicationKey(key);
		OuyaManager.setPurchasableItems(new String[] { "sword", "armor" });
		return OuyaManager.getInstance(activity);
	}

	/** The manager asks to buy item index; the store answers its purchase screen with a result for productId */
	private void answerPurchase(OuyaManager manager, Activity activity, int index, String productId)
	{
		manager.requestPurchase(index);
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The product id in the result can differ from the one asked for.
		facade.processActivityResult(screen.requestCode, Activity.RESULT_OK, screen.intent.putExtra(OuyaFacade.EXTRA_PRODUCT_ID, productId));
	}

	@Test
	public void ouyaManagerPassesABoughtProductAlsoAfterARestart()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OuyaManager manager = startManager(activity);
		facade.acceptPurchase("sword");
		answerPurchase(manager, activity, 0, "sword");
		assertTrue(Engine.calls().isEmpty());
		// An owned item passes without a screen, also for a new manager after destroy: two passes,
		// no screen.
		manager.requestPurchase(0);
		manager.onDestroy();
		manager = startManager(activity);
		manager.requestPurchase(0);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("[OuyaManager.finishPayment(1), OuyaManager.finishPayment(1)]", Engine.calls().toString());
		manager.onDestroy();
	}

	@Test
	public void ouyaManagerRefusesAResultForAnotherProduct()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OuyaManager manager = startManager(activity);
		facade.acceptPurchase("sword");
		// A result for sword when armor was asked fails, and armor stays unbought, so the next
		// request opens a screen again.
		answerPurchase(manager, activity, 1, "sword");
		assertEquals("[OuyaManager.finishPayment(2)]", Engine.calls().toString());
		manager.requestPurchase(1);
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
		manager.onDestroy();
	}
}
