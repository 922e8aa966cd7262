package com.evsavex._3rdParty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.evsavex.Engine;
import com.evsavex.Stores;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_GooglePlay;
import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.neogeo.R;
import com.evsavex.neogeo.samsho2.SS2MainActivity;
import com.evsavex.utils.GameProperties;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest
{
	/**
	 * The static Google Play store is shared by every test, so its tables are cleared before each
	 * one.
	 */
	private final _3rdPartyStore_GooglePlay store = DEMainActivity.mExtGooglePlay;
	private SS2MainActivity activity;

	@Before
	public void startGame()
	{
		activity = Robolectric.buildActivity(SS2MainActivity.class).setup().get();
		// Id tables, the recorded unlocks, steps and scores, and the toasts all outlive a test, so
		// each one starts from empty.
		store.mAchievementsID.clear();
		store.mLeaderboardsID.clear();
		Games.Achievements.unlocked.clear();
		Games.Achievements.steps.clear();
		Games.Leaderboards.scores.clear();
		ShadowToast.reset();
		Engine.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addGoogleAccount()
	{
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
	}

	private void signIn()
	{
		addGoogleAccount();
		DEMainActivity.startPlayGameServices();
		// Clears the sign-in report, so the tests see only the calls that come after it.
		Engine.clear();
	}

	private String toast(int id)
	{
		return activity.getString(id);
	}

	// Sign in and out

	@Test
	public void signInTellsTheEngine()
	{
		addGoogleAccount();
		DEMainActivity.startPlayGameServices();
		assertEquals("[nativeSetSignIn(true)]", Engine.calls().toString());
		assertTrue(DEMainActivity.socialIsConnected());
		assertTrue(DEMainActivity.socialIsEnabled());
	}

	@Test
	public void signInWithoutAnAccountAsksForOneAndARefusalFails()
	{
		// With no account, sign-in starts the account screen; refusing it reports false to the
		// engine.
		DEMainActivity.startPlayGameServices();
		IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.SIGN_IN", resolution.intent.getAction());
		shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
		assertEquals("[nativeSetSignIn(false)]", Engine.calls().toString());
		assertFalse(DEMainActivity.socialIsConnected());

		// The account is added before the OK result, so the retry reports true after the earlier
		// false.
		DEMainActivity.startPlayGameServices();
		resolution = shadowOf(activity).getNextStartedActivityForResult();
		addGoogleAccount();
		shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
		assertEquals("[nativeSetSignIn(false), nativeSetSignIn(true)]", Engine.calls().toString());
		assertTrue(DEMainActivity.socialIsConnected());
	}

	@Test
	public void signOutTellsTheEngine()
	{
		signIn();
		DEMainActivity.stopPlayGameServices();
		assertEquals("[nativeSetSignIn(false)]", Engine.calls().toString());
		assertTrue(activity.isSignedOut());
		assertFalse(DEMainActivity.socialIsConnected());
	}

	// Screens

	@Test
	public void achievementsAndLeaderboardsScreensOpenWhenSignedIn()
	{
		signIn();
		DEMainActivity.showAchievementsImpl();
		idle();
		IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, achievements.intent.getAction());
		// The two screens are started with request codes 4096 and 4097.
		assertEquals(4096, achievements.requestCode);
		DEMainActivity.showLeaderBoardsImpl();
		idle();
		IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Leaderboards.ACTION_VIEW_LEADERBOARDS, leaderboards.intent.getAction());
		assertEquals(4097, leaderboards.requestCode);
	}

	@Test
	public void screensNeedASignedInPlayer()
	{
		DEMainActivity.showAchievementsImpl();
		DEMainActivity.showLeaderBoardsImpl();
		DEMainActivity.showDashBoardImpl();
		idle();
		// Each of the three calls shows its own error toast while signed out, and none starts a
		// screen.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(toast(R.string.ggs_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void standaloneHasNoScreens()
	{
		// The standalone store must be enabled before the activity is built; finally gives Google
		// Play back, so later tests find it.
		Stores.use(DEMainActivity.mExtStandalone);
		try
		{
			activity = Robolectric.buildActivity(SS2MainActivity.class).setup().get();
			DEMainActivity.showAchievementsImpl();
			idle();
			assertEquals("<Achievements> aren't available\nin Standalone version", ShadowToast.getTextOfLatestToast());
			DEMainActivity.showLeaderBoardsImpl();
			idle();
			assertEquals("<Leaderboards> aren't available\nin Standalone version", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		finally
		{
			Stores.use(store);
		}
	}

	@Test
	public void infiniteGameShowsItsOwnLeaderboards() throws Exception
	{
		// The private flag is set by reflection; SS2 doesn't override the infinite game
		// leaderboards, so the base method throws.
		Field infinite = DEMainActivity.class.getDeclaredField("mInfinitGame");
		infinite.setAccessible(true);
		infinite.set(activity, true);
		assertTrue(DEMainActivity.isInfinitGame());
		try
		{
			DEMainActivity.showLeaderBoardsImpl();
			throw new AssertionError("SS2 has no infinite game leaderboards");
		}
		catch (RuntimeException e)
		{
			assertEquals("subclass must override gameShowInfinitGameLeaderboards", e.getMessage());
		}
	}

	// Posting

	@Test
	public void achievementsAndScoresReachTheMappedIds()
	{
		signIn();
		store.addAchievement("FIRST_WIN", "CgkI-first-win");
		store.addAchievement("PERFECT", "CgkI-perfect");
		store.addLeaderboard("SURVIVAL", "CgkI-survival");
		// false unlocks at once; true adds one step, so the step count reads 1.
		DEMainActivity.postAchievementImpl("FIRST_WIN", false);
		DEMainActivity.postAchievementImpl("PERFECT", true);
		activity.postScore("SURVIVAL", 12345);
		// The scores hold only the mapped key after this call, so it adds nothing to them.
		DEMainActivity.postLeaderboardImpl(1, 999, 0, 0);
		idle();
		assertTrue(Games.Achievements.unlocked.contains("CgkI-first-win"));
		assertEquals(Integer.valueOf(1), Games.Achievements.steps.get("CgkI-perfect"));
		assertEquals("{CgkI-survival=12345}", Games.Leaderboards.scores.toString());
	}

	@Test
	public void unknownKeysEmptyTablesAndSignedOutPlayersPostNothing()
	{
		signIn();
		// Posting before the tables hold a key, and posting unknown keys, is silent: no toast and
		// no record.
		DEMainActivity.postAchievementImpl("FIRST_WIN", false);
		activity.postScore("SURVIVAL", 1);
		store.addAchievement("FIRST_WIN", "CgkI-first-win");
		store.addLeaderboard("SURVIVAL", "CgkI-survival");
		DEMainActivity.postAchievementImpl("UNKNOWN", false);
		activity.postScore("UNKNOWN", 1);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// Once signed out, posts show the error toast and record nothing.
		DEMainActivity.stopPlayGameServices();
		DEMainActivity.postAchievementImpl("FIRST_WIN", false);
		activity.postScore("SURVIVAL", 1);
		idle();
		assertEquals(toast(R.string.ggs_error_show_achiev), ShadowToast.getTextOfLatestToast());
		assertTrue(Games.Achievements.unlocked.isEmpty());
		assertTrue(Games.Leaderboards.scores.isEmpty());
	}

	// Store rules

	@Test
	public void onlyOneStoreCanBeEnabled()
	{
		// The standalone store needs an activity to show its toast; it is refused because Google
		// Play is already enabled.
		DEMainActivity.mExtStandalone.mLinkedActivity = activity;
		DEMainActivity.mExtStandalone.enable();
		idle();
		assertFalse(DEMainActivity.mExtStandalone.isEnabled());
		assertEquals("You can't enable more than one store (Standalone)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void initRulesAndUsability()
	{
		assertTrue(store.usable());
		// This id yields no game properties, yet the store stays usable.
		store.init(activity, 0x7f0fffff);
		assertNull(GameProperties.getInstance(activity, 0x7f0fffff));
		assertTrue(store.usable());
		// With no properties, the rate link ends with an empty id.
		assertEquals("market://details?id=", store.mRateThisAppURL);
		assertTrue(store.mMoreGamesURL.startsWith("https://play.google.com/store/apps/developer?id=EvsaVex"));

		_3rdPartyStore noId = new _3rdPartyStore_GooglePlay() {
			{
				// The instance initializer leaves the store without an id, so init refuses it with
				// a toast.
				mStoreID = StoreID.__NONE__;
			}
		};
		Stores.use(noId);
		try
		{
			noId.init(activity, -1);
			idle();
			assertEquals("Store ID must be set", ShadowToast.getTextOfLatestToast());
			assertFalse(noId.isEnabled());

			Stores.use(store);
			// A null activity disables the store and makes it unusable.
			store.init(null, -1);
			assertFalse(store.isEnabled());
			assertFalse(store.usable());
		}
		finally
		{
			Stores.use(store);
		}
	}
}
