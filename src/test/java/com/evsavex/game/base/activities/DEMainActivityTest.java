package com.evsavex.game.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evsavex.Engine;
import com.evsavex.Stores;
import com.evsavex.neogeo.samsho2.SS2MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test builds a new game activity and clears Engine's record of native calls, so asserts see
 * only the calls the test itself causes.
 */
@RunWith(RobolectricTestRunner.class)
public class DEMainActivityTest
{
	private static final String PLAY_RATE = "market://details?id=com.evsavex.neogeo.samsho2";

	private ActivityController<SS2MainActivity> controller;
	private SS2MainActivity activity;

	@Before
	public void startGame()
	{
		// The card is marked mounted before setup, so the game starts with storage present. The
		// lifecycle test expects resume to mount it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(SS2MainActivity.class).setup();
		activity = controller.get();
		// Engine keeps calls in a static list, and setup has already made native calls. Clearing
		// it keeps those out of every assert below.
		Engine.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	// Lifecycle

	@Test
	public void pauseAndResumeReachTheEngineAndTheStore()
	{
		// Cleared so that index 0 is the first message logged after the restart.
		ShadowLog.clear();
		controller.pause().stop().start();
		assertTrue(ShadowLog.getLogsForTag("GameHelper").get(0).msg.startsWith("onStart"));
		controller.resume();
		// Over the whole pause, stop, start and resume cycle, exactly these three engine calls are
		// made, in this order.
		assertEquals("[nativePauseGame(), nativeUnmount(), nativeMount()]", Engine.calls().toString());
	}

	@Test
	public void mediaBroadcastsFlipTheCardAndTheDestroyedGameStopsListening()
	{
		// After an eject, a resume must not remount. A later MEDIA_MOUNTED mounts at once, without
		// waiting for a resume.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		idle();
		controller.pause();
		Engine.clear();
		controller.resume();
		assertFalse(Engine.calls().contains("nativeMount()"));

		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertEquals("[nativeMount()]", Engine.calls().toString());

		controller.pause().stop().destroy();
		Engine.clear();
		// Once the activity is destroyed, a media broadcast makes no engine call, and the static
		// activity is cleared.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		idle();
		assertTrue(Engine.calls().isEmpty());
		assertNull(DEMainActivity.getJavaActivity());
	}

	// Device queries

	@Test
	public void deviceQueries()
	{
		assertSame(activity, DEMainActivity.getJavaActivity());
		assertEquals("1.0", DEMainActivity.getAppVersion());
		assertFalse(DEMainActivity.isInfinitGame());

		DEMainActivity.GetScreenSize();
		// With Robolectric's default configuration, the screen reports as
		// SCREENLAYOUT_SIZE_NORMAL.
		assertEquals("[nativeSetScreenCategory(" + Configuration.SCREENLAYOUT_SIZE_NORMAL + ")]", Engine.calls().toString());

		DEMainActivity.ForceFeedback(120);
		assertEquals(120, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void guessControllerIdFollowsTheDevice()
	{
		assertFalse(DEMainActivity.isOnTv());
		assertEquals(DEMainActivity.CONTROLLER_TOUCH, DEMainActivity.guessControllerId());
		// ShadowBuild values stay set for the rest of this test. TV mode still wins below even
		// though the Amazon model is set.
		ShadowBuild.setDevice("R800i");
		assertEquals(DEMainActivity.CONTROLLER_XPERIA, DEMainActivity.guessControllerId());
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("AFTM");
		assertEquals(DEMainActivity.CONTROLLER_AMAZON_SBOX, DEMainActivity.guessControllerId());

		UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
		shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		assertTrue(DEMainActivity.isOnTv());
		assertEquals(DEMainActivity.CONTROLLER_ANDROID_TV, DEMainActivity.guessControllerId());
	}

	// Save-replay prompt

	@Test
	public void saveReplayYesMakesTheEngineSaveIt()
	{
		DEMainActivity.SaveReplay();
		// The dialog is posted to the main looper, so the looper must run before the dialog
		// exists.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.evsavex.neogeo.R.string.save_replay_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[nativeSaveReplay()]", Engine.calls().toString());
	}

	/**
	 * Both the negative button and a plain cancel must leave the engine untouched.
	 */
	@Test
	public void saveReplayNoOrCancelSavesNothing()
	{
		DEMainActivity.SaveReplay();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		DEMainActivity.SaveReplay();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(Engine.calls().isEmpty());
	}

	// Rate-this-app prompt

	private AlertDialog rateAndChoose(int choice)
	{
		// The first dialog is a list. Picking an item opens the second dialog, which is returned.
		DEMainActivity.rateThisApp();
		idle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(first).clickOnItem(choice);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private boolean asking()
	{
		// A missing preference counts as "still asking", so a fresh install gets the prompt.
		return activity.getSharedPreferences("ratingPrefs", 0).getBoolean("askedForRating", true);
	}

	@Test
	public void rateOpensTheStoreRatePageAndStopsAsking()
	{
		AlertDialog second = rateAndChoose(0);
		assertEquals(activity.getString(com.evsavex.neogeo.R.string.android_rate_popup2_title), shadowOf(second).getTitle());
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(PLAY_RATE, nextStarted().getDataString());
		assertFalse(asking());

		// With asking turned off, rateThisApp shows nothing. The reset makes that show as null.
		ShadowAlertDialog.reset();
		DEMainActivity.rateThisApp();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateChoicesLaterCancelAndNotReally()
	{
		// Choice 1 with the neutral button keeps asking. The same choice with the negative button
		// stops asking and opens no page.
		rateAndChoose(1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(asking());
		rateAndChoose(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(asking());
		assertNull(nextStarted());

		// The flag is set back to true here, otherwise rateThisApp would show nothing for the next
		// choice.
		activity.getSharedPreferences("ratingPrefs", 0).edit().putBoolean("askedForRating", true).commit();
		// Choice 3 turns asking off straight from the list, with no button on the second dialog.
		rateAndChoose(3);
		assertFalse(asking());
		assertNull(nextStarted());
	}

	// Store links

	@Test
	public void storeLinksOpenGooglePlay()
	{
		String moreGames = DEMainActivity.mExtGooglePlay.mMoreGamesURL + activity.getPackageName();
		DEMainActivity.gotoMoreGames();
		DEMainActivity.workerBeeMoreGames();
		DEMainActivity.tStoreMoreGames();
		// Each call started one activity. They are popped in order, and all three carry the
		// more-games URL followed by the package name.
		for (int i = 0; i < 3; i++)
		{
			Intent intent = nextStarted();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(moreGames, intent.getDataString());
		}
		DEMainActivity.gotoRateThisApp();
		assertEquals(PLAY_RATE, nextStarted().getDataString());
		DEMainActivity.openURL("https://example.com/samsho2");
		assertEquals("https://example.com/samsho2", nextStarted().getDataString());
	}

	@Test
	public void standaloneStoreRefusesTheLinksAndTheRatePrompt()
	{
		// The store is chosen when the activity is created, so it must be rebuilt after
		// Stores.use.
		controller.pause().stop().destroy();
		Stores.use(DEMainActivity.mExtStandalone);
		try
		{
			activity = Robolectric.buildActivity(SS2MainActivity.class).setup().get();
			DEMainActivity.gotoMoreGames();
			idle();
			assertEquals("<More Games> isn't available\nin Standalone version", ShadowToast.getTextOfLatestToast());
			DEMainActivity.gotoRateThisApp();
			idle();
			assertEquals("<Rate this app> isn't available\nin Standalone version", ShadowToast.getTextOfLatestToast());
			DEMainActivity.rateThisApp();
			idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertNull(nextStarted());
		}
		finally
		{
			// Stores is static. It is put back so later tests, which expect Google Play by
			// default, see it again.
			Stores.use(DEMainActivity.mExtGooglePlay);
		}
	}

	@Test
	public void withoutAStoreTheGameDoesNotStart()
	{
		controller.pause().stop().destroy();
		Stores.use(null);
		try
		{
			activity = Robolectric.buildActivity(SS2MainActivity.class).setup().get();
			assertEquals("You must enable a store", ShadowToast.getTextOfLatestToast());
			// Without a store, the activity shows a toast and finishes during creation.
			assertTrue(activity.isFinishing());
		}
		finally
		{
			Stores.use(DEMainActivity.mExtGooglePlay);
		}
	}

	// Web overlay

	@Test
	public void webOverlayShowsLoadsScrollsAndGoes()
	{
		activity.displayWebView(10, 20, 300, 200);
		idle();
		// Child 0 of the content view is the game view, and child 1 is the layer that holds the
		// web view.
		LinearLayout webLayer = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		WebView webView = (WebView) webLayer.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
		assertEquals("10 20 300 200", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
		assertEquals(android.graphics.Color.TRANSPARENT, shadowOf(webView).getBackgroundColor());

		activity.updateURL("file:///android_asset/news.html");
		idle();
		assertEquals("file:///android_asset/news.html", shadowOf(webView).getLastLoadedUrl());

		activity.scrollWebViewDown();
		activity.scrollWebViewDown();
		activity.scrollWebViewUp();
		idle();
		// Two steps down and one up land at 40, so one step is 40 (2×40−40).
		assertEquals(40, webView.getScrollY());
		// Started far down, one step down and then an up of 100 land at 100, not at 3040.
		webView.scrollTo(0, 3100);
		activity.scrollWebViewDown();
		activity.scrollWebViewUp(100);
		idle();
		assertEquals(100, webView.getScrollY());

		activity.removeWebView();
		// A second remove must be harmless. The layer ends up empty.
		activity.removeWebView();
		idle();
		assertEquals(0, webLayer.getChildCount());
	}
}
