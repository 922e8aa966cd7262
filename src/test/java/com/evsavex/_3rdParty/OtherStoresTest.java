package com.evsavex._3rdParty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evsavex.Stores;
import com.evsavex._3rdParty.impls.shop._3rdPartyShop_FabZat;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_Amazon;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_TStore;
import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.neogeo.R;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OtherStoresTest
{
	private Activity activity;

	@Before
	public void startActivity()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void giveGooglePlayBack()
	{
		// Every test here swaps the enabled store, so Google Play is restored after each one.
		Stores.use(DEMainActivity.mExtGooglePlay);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextOpened()
	{
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	// Amazon

	private _3rdPartyStore_Amazon amazon(int properties)
	{
		// A fresh instance each time, made the enabled store before init.
		_3rdPartyStore_Amazon amazon = new _3rdPartyStore_Amazon();
		Stores.use(amazon);
		amazon.init(activity, properties);
		return amazon;
	}

	@Test
	public void amazonConnectsPostsThroughTheTablesAndFollowsPauses()
	{
		_3rdPartyStore_Amazon amazon = amazon(-1);
		amazon.addAchievement("FIRST_WIN", "amzn-first-win");
		amazon.addLeaderboard("SURVIVAL", "amzn-survival");
		// Nothing posts before connect().
		assertFalse(amazon.postAchievement("FIRST_WIN", false));
		assertTrue(amazon.connect());
		assertTrue(amazon.isConnected());

		assertTrue(amazon.postAchievement("FIRST_WIN", false));
		assertTrue(amazon.postScore("SURVIVAL", 777));
		// A key missing from the tables returns false.
		assertFalse(amazon.postAchievement("UNKNOWN", false));
		idle();
		AmazonGamesClient client = ReflectionHelpers.getField(amazon, "amazonGamesClient");
		AchievementsClient achievements = client.getAchievementsClient();
		LeaderboardsClient leaderboards = client.getLeaderboardsClient();
		// An achievement is posted as 100 percent progress on its mapped id.
		assertEquals("{amzn-first-win=100.0}", achievements.progress.toString());
		assertEquals("{amzn-survival=777}", leaderboards.scores.toString());

		amazon.showAchievements();
		amazon.showLeaderboards();
		idle();
		// the latest first
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());

		// Pausing disconnects and resuming reconnects; both return true.
		assertTrue(amazon.onPause());
		assertFalse(amazon.isConnected());
		assertTrue(amazon.onResume());
		assertTrue(amazon.isConnected());
	}

	@Test
	public void amazonMoreGamesDefaultAndCustom()
	{
		amazon(-1).gotoMoreGames();
		// With no properties, the link uses the running activity's package name.
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName() + "&showAll=1", nextOpened());
		// The R.raw.game properties supply their own package name for the link.
		amazon(R.raw.game).gotoMoreGames();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.evsavex.neogeo.samsho2&showAll=1", nextOpened());
	}

	// T store

	private _3rdPartyStore_TStore tstore()
	{
		_3rdPartyStore_TStore tstore = new _3rdPartyStore_TStore();
		Stores.use(tstore);
		tstore.init(activity, -1);
		return tstore;
	}

	@Test
	public void tstoreWithoutItsClientAppSaysSoAndIsNotUsable()
	{
		_3rdPartyStore_TStore tstore = tstore();
		// Without the client package, init shows this dialog, the store is unusable and more games
		// opens nothing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tstore_client_error), shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.tstore_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertFalse(tstore.usable());
		tstore.gotoMoreGames();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tstoreWithItsClientAppOpensItsPages()
	{
		PackageInfo client = new PackageInfo();
		// Installing the client package makes the store usable and lets it open its pages.
		client.packageName = "com.skt.skaf.A000Z00040";
		shadowOf(activity.getPackageManager()).installPackage(client);
		_3rdPartyStore_TStore tstore = tstore();
		assertTrue(tstore.usable());
		tstore.gotoMoreGames();
		assertEquals("onestore://common/search/EVSAVEX", nextOpened());

		ShadowLog.clear();
		// With no app id, rating only logs and opens nothing.
		tstore.gotoRateThisApp();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Invalid AppID or Rate URL.", ShadowLog.getLogsForTag("TStore").get(0).msg);
		// Once an app id is set, the rate page opens for that id.
		tstore.mAppID = "0000123456";
		tstore.gotoRateThisApp();
		assertEquals("onestore://common/product/0000123456?view_type=1", nextOpened());
	}

	// FabZat shop

	@Test
	public void fabZatLoadsItsLibraryAndNeedsRealShopSettings()
	{
		ShadowLog.clear();
		_3rdPartyShop_FabZat shop = new _3rdPartyShop_FabZat();
		shop.enable();
		// enable() logs twice, and the second entry is the library load.
		assertEquals("Trying to load library fabjni", ShadowLog.getLogsForTag("FabZat").get(1).msg);
		assertEquals(2, ShadowLog.getLogsForTag("FabZat").size());

		shop.init(activity, -1);
		// With no properties, both values stay empty and a toast reports the invalid settings.
		assertEquals("", shop.mShopID + shop.mShopToken);
		assertFalse(shop.usable());
		assertEquals("Invalid FabZat store settings", ShadowToast.getTextOfLatestToast());
		shop.init(activity, R.raw.game);
		// The R.raw.game properties set the id but still leave the shop unusable.
		assertEquals("shopId", shop.mShopID);
		assertFalse(shop.usable());

		// Setting the id and the token by hand makes the shop usable.
		shop.mShopID = "2471";
		shop.mShopToken = "b3c1f0";
		assertTrue(shop.usable());
		shop.show();
		shop.hide();
		assertFalse(shop.isVisible());
	}
}
