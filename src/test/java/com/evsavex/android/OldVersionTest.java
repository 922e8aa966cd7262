package com.evsavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bda.controller.Controller;
import com.evsavex.Engine;
import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.game.base.views.DEGLSurfaceView;
import com.evsavex.game.multiplayer.MultiplayerAndroid;
import com.evsavex.game.multiplayer.activities.DeviceListActivity;
import com.evsavex.game.ouya.OuyaManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.Purchasable;

/** The older version's screens, started as the host does: LaunchActivity, then the game screen it starts */
@RunWith(RobolectricTestRunner.class)
public class OldVersionTest
{
	private ActivityController<? extends EvsaVexActivity> controller;
	private EvsaVexActivity activity;
	private IntentForResult signInScreen;

	@Before
	public void resetTheGame() throws Exception
	{
		// External storage reads as mounted, so the mount calls reach the engine.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These singletons outlive a test, so each one is replaced or reset before the game
		// starts.
		ReflectionHelpers.setStaticField(ScoreloopManagerSingleton.class, "sInstance", new ScoreloopManagerSingleton());
		ReflectionHelpers.setStaticField(Controller.class, "sConnection", Controller.ACTION_DISCONNECTED);
		ReflectionHelpers.setStaticField(OuyaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(MultiplayerAndroid.class, "instance",
			ReflectionHelpers.callConstructor(MultiplayerAndroid.class));
		// The build flags are static; every test turns on only the ones it needs.
		EvsaVexActivity.USE_SL = EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = EvsaVexActivity.T_STORE_BUILD = false;
		EvsaVexActivity.RAIDEN_LEGACY = EvsaVexActivity.SAMSHO2 = false;
		Engine.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** LaunchActivity loads the texts and starts the game screen; the test starts that screen */
	@SuppressWarnings("unchecked")
	private Intent start() throws Exception
	{
		// LaunchActivity finishes once it has started the game screen; the test builds that screen
		// from the same intent.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertTrue(launch.isFinishing());
		Intent game = shadowOf(launch).getNextStartedActivity();
		shadowOf(launch).clearNextStartedActivities();
		// The started class decides the screen: EvsaVexActivity usually, OuyaActivity on the OUYA
		// device.
		Class<? extends EvsaVexActivity> screen = (Class<? extends EvsaVexActivity>) Class.forName(game.getComponent().getClassName());
		controller = Robolectric.buildActivity(screen, game).setup();
		activity = controller.get();
		// Any sign-in screen started at launch is kept for the tests that answer it, then cleared,
		// so startedClass() sees only later starts.
		signInScreen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).clearNextStartedActivities();
		return game;
	}

	private String startedClass()
	{
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static AlertDialog latestDialog()
	{
		// Idling first lets posted dialogs appear before the latest one is read.
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	// Start and lifecycle

	@Test
	public void launchLoadsTheTextsAndStartsTheGameBehindTheRefusedLicence() throws Exception
	{
		assertEquals(EvsaVexActivity.class.getName(), start().getComponent().getClassName());
		assertEquals("Yes", LaunchActivity.strings.getString("yes"));
		assertTrue(Engine.calls().contains("setDevice(robolectric robolectric)"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof DEGLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof LinearLayout);
		assertNotNull(ReflectionHelpers.getStaticField(OuyaManager.class, "instance"));

		// The test licence check refuses, and its positive button finishes the game screen.
		AlertDialog licence = latestDialog();
		assertEquals("Application not licensed", shadowOf(licence).getTitle());
		licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		// The "ouya_1_1" device name sends the launch to OuyaActivity.
		ShadowBuild.setDevice("ouya_1_1");
		Intent ouya = shadowOf(Robolectric.buildActivity(LaunchActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(OuyaActivity.class.getName(), ouya.getComponent().getClassName());
	}

	@Test
	public void lifecycleReachesTheEngineMogaFlurryAndTheCard() throws Exception
	{
		start();
		Engine.clear();
		ShadowLog.clear();
		controller.pause().stop();
		controller.start().resume();
		// A stop and restart gives exactly these four calls, with Moga reported as not connected.
		assertEquals("[nativePauseGame(), nativeUnmount(), nativeMount(), setMogaInfos(false, false)]", Engine.calls().toString());
		assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").size());

		// After the controller connects, the next resume reports it as connected.
		Controller.connect(true);
		controller.pause().resume();
		assertTrue(Engine.calls().contains("setMogaInfos(true, true)"));

		Engine.clear();
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// The A button reaches the engine as key code 96, with -1 and 0 around it.
		assertEquals("[nativeOnKeyDown(-1, 96, 0), nativeOnKeyUp(-1, 96, 0)]", Engine.calls().toString());

		// After destroy, the OUYA manager is cleared and a mount broadcast no longer reaches the
		// engine.
		controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getStaticField(OuyaManager.class, "instance"));
		Engine.clear();
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertTrue(Engine.calls().isEmpty());
	}

	// Scoreloop

	@Test
	public void scoreloopPostsScoresWithTheirModeAndAwards() throws Exception
	{
		EvsaVexActivity.USE_SL = true;
		start();
		EvsaVexActivity.startPlayGameServices();
		idle();
		EvsaVexActivity.showAchievements();
		assertEquals(AchievementsScreenActivity.class.getName(), startedClass());
		EvsaVexActivity.showLeaderBoards();
		assertEquals(LeaderboardsScreenActivity.class.getName(), startedClass());

		// The game flags decide the Scoreloop mode: (1200, 3, 0, 1) under SAMSHO2 gives mode 1,
		// and (800, 0, 0, 2) under RAIDEN_LEGACY gives mode 6.
		EvsaVexActivity.SAMSHO2 = true;
		EvsaVexActivity.postLeaderboard(1200, 3, 0, 1);
		EvsaVexActivity.SAMSHO2 = false;
		EvsaVexActivity.RAIDEN_LEGACY = true;
		EvsaVexActivity.postLeaderboard(800, 0, 0, 2);
		EvsaVexActivity.postAchievement("first_win");
		idle();
		ArrayList<String> submitted = new ArrayList<String>();
		for (Score score : ScoreloopManagerSingleton.get().submitted)
			submitted.add(score.getResult() + "@" + score.getMode());
		assertEquals("[1200.0@1, 800.0@6]", submitted.toString());
		// A posted score opens the result overlay.
		assertEquals(ShowResultOverlayActivity.class.getName(), startedClass());
		assertEquals(Integer.valueOf(1), ScoreloopManagerSingleton.get().awards.get("first_win"));
		assertTrue(EvsaVexActivity.ConnectedToScoreLoop());
		assertTrue(EvsaVexActivity.IsScoreloopEnabled());
	}

	@Test
	public void rejectedScoreloopTermsAskToConnectViaTheMenu() throws Exception
	{
		EvsaVexActivity.USE_SL = true;
		start();
		// After the terms are refused, the screens and status checks each show a dialog asking the
		// player to connect, and none opens a screen.
		ScoreloopManagerSingleton.get().rejectTermsOfService();
		EvsaVexActivity.showAchievements();
		assertEquals("Please connect to Scoreloop via the Menu.", shadowOf(latestDialog()).getMessage());
		EvsaVexActivity.showLeaderBoards();
		assertEquals("Oops!", shadowOf(latestDialog()).getTitle());
		assertFalse(EvsaVexActivity.ConnectedToScoreLoop());
		assertEquals("Please connect", shadowOf(latestDialog()).getTitle());
		assertFalse(EvsaVexActivity.IsScoreloopEnabled());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// Google Play games

	private void useIdTables()
	{
		activity.achievements_id_ht = new Hashtable<String, String>();
		activity.achievements_id_ht.put("first_win", "CgkI_first_win");
		activity.leaderboards_id_ht = new Hashtable<Integer, String>();
		activity.leaderboards_id_ht.put(1, "CgkI_normal");
	}

	@Test
	public void googlePlayGamesSignsInShowsAndPosts() throws Exception
	{
		EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = true;
		EvsaVexActivity.SAMSHO2 = true;
		// The account exists before start, so no sign-in screen opens at launch.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		start();
		assertNull(signInScreen);
		useIdTables();
		Engine.clear();
		EvsaVexActivity.startPlayGameServices();
		idle();
		assertEquals("[nativeSetSignIn(true)]", Engine.calls().toString());

		EvsaVexActivity.showAchievements();
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		EvsaVexActivity.showLeaderBoards();
		assertEquals(Leaderboards.ACTION_VIEW_LEADERBOARDS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		EvsaVexActivity.postAchievement("first_win");
		// This score lands on the id mapped under key 1.
		EvsaVexActivity.postLeaderboard(900, 3, 0, 0);
		idle();
		assertTrue(Games.Achievements.unlocked.contains("CgkI_first_win"));
		assertEquals(Long.valueOf(900), Games.Leaderboards.scores.get("CgkI_normal"));

		EvsaVexActivity.stopPlayGameServices();
		idle();
		assertTrue(Engine.calls().contains("nativeSetSignIn(false)"));
		assertEquals("You have been disconnected from Google Services.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googlePlayGamesWithoutSignInPostsNothing() throws Exception
	{
		EvsaVexActivity.USE_GOOGLE_PLAY_GAME_SERVICES = true;
		start();
		useIdTables();
		Engine.clear();
		// Refusing the sign-in screen opened at launch reports false to the engine.
		shadowOf(activity).receiveResult(signInScreen.intent, Activity.RESULT_CANCELED, null);
		assertEquals("[nativeSetSignIn(false)]", Engine.calls().toString());

		// While signed out, each action shows its own toast and starts nothing.
		EvsaVexActivity.showAchievements();
		idle();
		assertEquals("Please sign in first to use Google Play Game Services.", ShadowToast.getTextOfLatestToast());
		EvsaVexActivity.postAchievement("first_win");
		idle();
		assertEquals("Please sign in first with Google Play Game Services to unlock achievements.", ShadowToast.getTextOfLatestToast());
		EvsaVexActivity.postLeaderboard(900, 1, 0, 0);
		idle();
		assertEquals("Please sign in first with Google Play Game Services to submit scores.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	// Links, prompts, web overlay and device queries

	@Test
	public void linksAndPrompts() throws Exception
	{
		start();
		EvsaVexActivity.RateApp();
		idle();
		assertEquals("market://details?id=com.evsavex.neogeo.samsho2", shadowOf(activity).getNextStartedActivity().getDataString());
		EvsaVexActivity.openURL("https://example.com/news");
		assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());

		Engine.clear();
		EvsaVexActivity.SaveReplay();
		AlertDialog replay = latestDialog();
		assertEquals("Save the replay of this fight?", shadowOf(replay).getMessage());
		replay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[saveReplay()]", Engine.calls().toString());

		EvsaVexActivity.T_STORE_BUILD = true;
		// A T store build without the client shows an error and starts nothing; once the client is
		// installed, its own screen starts.
		EvsaVexActivity.tStoreMoreGames();
		assertEquals(LaunchActivity.strings.getString("tstore_client_error"), shadowOf(latestDialog()).getMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
		PackageInfo client = new PackageInfo();
		client.packageName = "com.skt.skaf.A000Z00040";
		shadowOf(activity.getPackageManager()).installPackage(client);
		EvsaVexActivity.tStoreMoreGames();
		idle();
		assertEquals("com.skt.skaf.A000Z00040.A000Z00040", startedClass());
	}

	@Test
	public void webOverlayAndDeviceQueries() throws Exception
	{
		start();
		LinearLayout webLayout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		// The arguments are position then size; the second one becomes the top margin, here 20.
		activity.displayWebView(10, 20, 300, 200);
		idle();
		WebView web = (WebView) webLayout.getChildAt(0);
		assertEquals(20, ((LinearLayout.LayoutParams) web.getLayoutParams()).topMargin);
		activity.updateURL("https://example.com/news");
		idle();
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
		activity.removeWebView();
		idle();
		assertEquals(0, webLayout.getChildCount());

		Engine.clear();
		EvsaVexActivity.GetScreenSize();
		EvsaVexActivity.GetMogaInfos(true, false);
		// The screen category is reported as normal under the test configuration.
		assertEquals("[setScreenCategory(" + Configuration.SCREENLAYOUT_SIZE_NORMAL + "), setMogaInfos(true, false)]",
			Engine.calls().toString());
		// With no controller connected, touch is chosen.
		assertEquals(DEMainActivity.CONTROLLER_TOUCH, EvsaVexActivity.guessControllerId());
	}

	// The old OUYA screen

	private OuyaFacade startOnOuya() throws Exception
	{
		OuyaFacade facade = new OuyaFacade();
		ReflectionHelpers.setStaticField(OuyaFacade.class, "sInstance", facade);
		// Any valid public key works here, so a fresh RSA key is used.
		OuyaActivity.applicationKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
		OuyaActivity.purchasableItems = new String[] { "sword", "armor" };
		OuyaActivity.purchasableList = new ArrayList<Purchasable>(Arrays.asList(new Purchasable("sword"), new Purchasable("armor")));
		ShadowBuild.setDevice("ouya_1_1");
		start();
		Engine.clear();
		return facade;
	}

	@Test
	public void ouyaScreenSellsFollowsTheAccountAndForwards() throws Exception
	{
		OuyaFacade facade = startOnOuya();
		// The three requests give only two engine reports, in this order: finishPayment(2), then
		// finishPayment(1) after the OK result.
		OuyaActivity.requestPurchase(2);
		facade.acceptPurchase("sword");
		OuyaActivity.requestPurchase(0);
		IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, purchase.intent);
		OuyaActivity.requestPurchase(0);
		assertEquals("[android.OuyaActivity.finishPayment(2), android.OuyaActivity.finishPayment(1)]", Engine.calls().toString());
		assertEquals(DEMainActivity.CONTROLLER_OUYA, OuyaActivity.guessControllerId());

		ShadowLog.clear();
		// An account change fetches the receipts again, and the log lists the accepted item.
		activity.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
		idle();
		assertEquals("Fetched receipts: sword", ShadowLog.getLogsForTag(OuyaActivity.DEBUG_KEY).get(0).msg);

		EvsaVexActivity.USE_SL = true;
		// The OUYA screen posts Scoreloop scores too.
		activity.gamePostLeaderboard(500, 2, 0, 0);
		idle();
		assertEquals(Double.valueOf(500), ScoreloopManagerSingleton.get().submitted.get(0).getResult());
	}

	@Test
	public void gameScreenOpensTheBluetoothLobbyWithItsOwnUuid() throws Exception
	{
		// The instance and the UUID are reset, so the screen supplies its own GAME_ANDROID_UUID.
		DEMainActivity.instance = null;
		DEMainActivity.mGameUUID = "";
		EvsaVexActivity.GAME_ANDROID_UUID = "62466ae0-95ca-11e1-b0c4-0800200c9a6e";
		start();
		BluetoothAdapter.getDefaultAdapter().enable();
		// The lobby is opened from another thread; join() waits until its requests are started.
		Thread engine = new Thread(MultiplayerAndroid.Singleton()::ShowLobby);
		engine.start();
		engine.join();
		IntentForResult discoverable = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
		// Accepting discoverability opens the device list.
		shadowOf(activity).receiveResult(discoverable.intent, Activity.RESULT_OK, null);
		Intent lobby = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Choose your opponent", Robolectric.buildActivity(DeviceListActivity.class, lobby).setup().get().getTitle());
	}

	@Test
	public void ouyaScreenHandsActivityResultsToMultiplayerInOrder() throws Exception
	{
		startOnOuya();
		DEMainActivity.mGameUUID = "62466ae0-95ca-11e1-b0c4-0800200c9a6e";
		Thread engine = new Thread(MultiplayerAndroid.Singleton()::ShowLobby);
		engine.start();
		engine.join();
		// Bluetooth starts off, so the first request enables it; the next result then leads on to
		// the discoverable request, in that order.
		IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
		BluetoothAdapter.getDefaultAdapter().enable();
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}
}
