/*
 * Hosts the game's native engine view and connects it to platform services. Static entry points
 * reach the single running activity through the static instance set in onCreate, and they post UI
 * work with runOnUiThread. Score, achievement and dashboard calls go to Scoreloop when USE_SL is
 * set, or else to Google Play Game Services when USE_GOOGLE_PLAY_GAME_SERVICES is set; the sign-in
 * state for the latter is held in b_connectedToPlayGameServices and passed to native code through
 * nativeSetSignIn. Lifecycle callbacks forward to the SD card handler, the controller managers,
 * Flurry sessions and the multiplayer singleton, and a web view can be laid over the game surface.
 */
package com.evsavex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.game.base.views.DEGLSurfaceView;
import com.evsavex.game.multiplayer.MultiplayerAndroid;
import com.evsavex.game.ouya.OuyaManager;
import com.evsavex.googleLicensing.GoogleLicensing;
import com.evsavex.googleServices.BaseGameActivity;
import com.evsavex.utils.SDCardHandler;
import com.flurry.android.FlurryAgent;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Implements OnScoreSubmitObserver so that startPlayGameServices can register this activity with
 * Scoreloop and receive onScoreSubmit after each submission.
 */
public class EvsaVexActivity extends BaseGameActivity implements OnScoreSubmitObserver {
	private OuyaManager ouyaMng;
	private boolean findClient = false;
	public MogaManager mogaMng;
	/**
	 * Request codes for the achievements and leaderboards screens. onActivityResult forwards every
	 * result, including these, to the multiplayer singleton before calling super.
	 */
	final int REQUEST_ACHIEVEMENTS = 5001;
	final int REQUEST_LEADERBOARDS = 5002;
	public native void closePayment(int status);
	private SDCardHandler sdcard;
	final native void saveReplay();
	/**
	 * Written only by the two sign-in callbacks and stopPlayGameServices. Every Play Game Services
	 * path checks it before calling getGamesClient and shows a toast instead when it is false.
	 */
	private boolean b_connectedToPlayGameServices = false;
	/**
	 * Computed once in onCreate by scanning the installed packages for the Google services
	 * framework.
	 */
	private boolean googleServicesDetected = false;
	public static String LICENSING_KEY;
	private native void setDevice(String device);
	public static String GAME_ANDROID_UUID;
	/**
	 * Build switches read at call time. In every method USE_SL is tested before
	 * USE_GOOGLE_PLAY_GAME_SERVICES, so Scoreloop wins when both are true, and nothing happens
	 * when neither is set.
	 */
	public static boolean USE_SL = false;
	public static boolean USE_GOOGLE_PLAY_GAME_SERVICES = false;
	public static boolean T_STORE_BUILD = false;
	public static String T_STORE_URL = "http://tsto.re";
	/**
	 * RAIDEN_LEGACY and SAMSHO2 select the leaderboard numbering used in postLeaderboard.
	 */
	public static boolean RAIDEN_LEGACY = false;
	public static boolean SAMSHO2 = false;
	public static String FLURRY_KEY;
	/**
	 * Set in onCreate. Most static entry points dereference it without a null check, so they must
	 * not run before onCreate. RateApp, tStoreMoreGames, the start/stop service calls and
	 * SaveReplay skip their work when it is null.
	 */
	public static EvsaVexActivity instance;
	/**
	 * Lookups that turn the game's achievement IDs and leaderboard numbers into Play Game Services
	 * IDs. Hashtable.get returns null for an absent key, and that null is passed to the games
	 * client unchanged.
	 */
	public Hashtable<String, String> achievements_id_ht;
	public Hashtable<Integer, String> leaderboards_id_ht;
	
	/**
	 * Loads the native libraries when the class is initialised; the sound library is loaded first,
	 * and only when LaunchActivity.USE_FMOD is set. On an UnsatisfiedLinkError the process exits,
	 * either straight away or after the dialog's OK button when an instance exists.
	 */
	static
	{
		try 
		{
			if(LaunchActivity.USE_FMOD)
			{
				System.loadLibrary("fmodex");
			}
			System.loadLibrary("Emulator");
		}
		catch (UnsatisfiedLinkError e) 
		{
			Log.i("LOAD LIB", "FAILED LOADING LIB DOT ACTIVITY"+e);
			if(instance != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage("An error occured. Your device might be incompatible with the game.\n"
						+"Please contact support@studio.example to get a refund.").setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						System.exit(0);
					}
				});
				builder.show();
			}
			else
			{
				System.exit(0);
			}
		}
	}
	/**
	 * Scans the installed applications using pm, so it needs onCreate to have run first. It
	 * returns true on the first package name that contains the store client's name. Otherwise it
	 * shows a localised error dialog whose OK button does nothing, and returns false.
	 */
	static boolean checkClient()
	{
		boolean bClient = false;
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		for(int i =0,nSize = appList.size();i<nSize;i++)
		{
			ApplicationInfo app = appList.get(i);
			Log.i("TSTORE","PACKAGE NAME:"+app.packageName);
			if(app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1)
			{
				Log.i("TSTORE","App TSTORE installed");
				bClient = true;
				break;
			}
			// Reset on every non-matching package, so after the loop bClient is true only when the
			// loop left through the break.
			bClient = false;
		}
		if(!bClient)
		{
			Log.i("TSTORE","App TSTORE NOT installed");
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage(LaunchActivity.strings.getString("tstore_client_error"))
			.setPositiveButton(LaunchActivity.strings.getString("ok"), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
				}
			});
			builder.show();
		}
		return bClient;
	}
	private static PackageManager pm;

	protected static String APP_PNAME;

	static SharedPreferences ratingPrefs;

	static native void pauseGame();
	
	static native void resumeGame();
	
	private static native void nativeSetSignIn( boolean b);

	public DEGLSurfaceView surfaceView;


	/**
	 * Base behaviour fails loudly, so a subclass that is asked for a leaderboard must override
	 * this.
	 */
	protected String getLeaderBoard(int difficulty,int fastControlState)
	{
		throw new RuntimeException("subclass must override getLeaderBoard");
	}

	public static void RateApp()
	{
		if(instance != null)
		{
			instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
					// NO_HISTORY keeps the store page out of the back stack once the user leaves
					// it, and MULTIPLE_TASK is set together with it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					instance.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Does nothing unless T_STORE_BUILD is set. It then checks for the store client on the UI
	 * thread, because checkClient may show a dialog, and only launches the client's search screen
	 * when the client is found.
	 */
	public static void tStoreMoreGames()
	{

		if(instance != null)
		{
			instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(T_STORE_BUILD)
					{
						// This local variable shadows the instance field of the same name; the
						// field is not touched here.
						boolean findClient = checkClient();
						if(findClient)
						{
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							intent.setAction("COLLAB_ACTION");
							intent.putExtra("com.skt.skaf.COL.URI", "SEARCH_ACTION/0/evsavex".getBytes());
							intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
							instance.startActivity(intent);
						}
					}
				}
			});
		}
	}
	public static void showDashBoard()
	{
	}
	public  EvsaVexActivity()
	{
		super();
	}


	/**
	 * With Scoreloop, a user who has rejected the terms of service gets a dialog and the
	 * achievements screen is started only otherwise; that screen is started from the calling
	 * thread. With Play Game Services the screen opens for a result on the UI thread, but only
	 * when signed in.
	 */
	public static void showAchievements()
	{
		if(USE_SL)
		{
			boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);

			if(rejected){
				instance.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(instance);
						alertDialogBuilder
						.setMessage("Please connect to Scoreloop via the Menu.")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				});
			}
			else instance.startActivity(new Intent(instance, AchievementsScreenActivity.class));
		}
		else if(USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(instance.b_connectedToPlayGameServices)
						instance.startActivityForResult(instance.getGamesClient().getAchievementsIntent(), instance.REQUEST_ACHIEVEMENTS);
					else
						Toast.makeText(instance, "Please sign in first to use Google Play Game Services.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Follows the same routing as showAchievements, but opens the leaderboards screens and adds a
	 * title to the rejection dialog.
	 */
	public static void showLeaderBoards()
	{
		if(USE_SL)
		{
			boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
			if(rejected)
			{
				instance.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(instance);

						// set title
						alertDialogBuilder.setTitle("Oops!");

						// set dialog message
						alertDialogBuilder
						.setMessage("Please connect to Scoreloop via the Menu.")
						.setCancelable(false)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int id)
							{
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				});
			}
			else
			{
				Intent intent = new Intent(instance, LeaderboardsScreenActivity.class);
				instance.startActivity(intent);
			}
		}
		else if(USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(instance.b_connectedToPlayGameServices)
						instance.startActivityForResult(instance.getGamesClient().getAllLeaderboardsIntent(), instance.REQUEST_LEADERBOARDS);
					else
						Toast.makeText(instance, "Please sign in first to use Google Play Game Services.", Toast.LENGTH_SHORT).show();	
				}
			});
		}
	}

	/**
	 * Turns difficulty and game into a leaderboard number, then submits the score on the UI thread
	 * to whichever service is enabled. fastControlState is passed in but does not take part in the
	 * mapping.
	 */
	public static void postLeaderboard(final int score,final int difficulty,final int fastControlState,final int game)
	{
		if(USE_SL)
		{
			final int mode;
			Log.i("TAG", "Difficulty : "+difficulty);
			// RAIDEN_LEGACY gives even numbers for difficulty 0 and odd numbers for any other
			// difficulty. For example, difficulty 0 with game 1 gives mode 4, and difficulty 2
			// with game 1 gives 5; game 3 gives 0 or 1. Unknown games fall back to the difficulty
			// itself.
			if(RAIDEN_LEGACY)
			{
				if(difficulty == 0)
				{
					switch (game) 
					{
					case 0:
						mode = 2;
						break;
					case 1:
						mode = 4;
						break;
					case 2:
						mode = 6;
						break;
					case 3:
						mode = 0;
						break;
					default:
						mode = difficulty;
					}
				}
				else
				{
					switch (game) 
					{
					case 0:
						mode = 3;
						break;
					case 1:
						mode = 5;
						break;
					case 2:
						mode = 7;
						break;
					case 3:
						mode = 1;
						break;
					default:
						mode = difficulty;
					}
				}
			}
			else mode = difficulty;

			instance.runOnUiThread(new Runnable() {
				public void run() {
					Score SLscore = new Score(Double.valueOf(score), null);
					// The mode is applied only when the current Scoreloop game defines modes.
					if (Session.getCurrentSession().getGame().hasModes())
					{
						SLscore.setMode(mode);
					}
					// Applied after the mode set above, so for SAMSHO2 it replaces that mode
					// whatever hasModes said. Each later test narrows the earlier one: mode 3
					// passes <=7 and then <=4, giving 1; mode 6 gives 2; mode 0 gives 0. A mode
					// above 7 is left unchanged.
					if (SAMSHO2) {
						if(mode <= 7)
							SLscore.setMode(2);
						if(mode <= 4)
							SLscore.setMode(1);
						if(mode <= 1)
							SLscore.setMode(0);
					}
					ScoreloopManagerSingleton.get().onGamePlayEnded(SLscore,Boolean.valueOf(false));
					Log.i("SCORELOOP", "SCORE SUBMITTED\n");
				}
			});
		}
		else if(USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			// Starts at 0 and keeps that value when RAIDEN_LEGACY is set and the game is unknown,
			// unlike the Scoreloop path, which falls back to the difficulty.
			int LBId = 0;
			if(RAIDEN_LEGACY)
			{
				if(difficulty == 0)
				{
					switch (game) 
					{
					case 0:
						LBId = 2;
						break;
					case 1:
						LBId = 4;
						break;
					case 2:
						LBId = 6;
						break;
					case 3:
						LBId = 0;
						break;
					default:
						break;
					}
				}
				else
				{
					switch (game) 
					{
					case 0:
						LBId = 3;
						break;
					case 1:
						LBId = 5;
						break;
					case 2:
						LBId = 7;
						break;
					case 3:
						LBId = 1;
						break;
					default:
						break;
					}
				}
			}
			else if (SAMSHO2) {
				if(difficulty <= 7)
					LBId = 2;
				if(difficulty <= 4)
					LBId = 1;
				if(difficulty <= 1)
					LBId = 0;
			}
			else LBId = difficulty;
			// The anonymous Runnable needs a final copy, because LBId is reassigned above.
			final int finalLBId = LBId;
			instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(instance.b_connectedToPlayGameServices)
					{
						Log.i("PLAY GAME SERVICES", "LEADERBOARD PLAY GAME ID = "+instance.leaderboards_id_ht.get(finalLBId));
						instance.getGamesClient().submitScore(instance.leaderboards_id_ht.get(finalLBId), score);
					}
					else
						Toast.makeText(instance, "Please sign in first with Google Play Game Services to submit scores.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Instance-level wrapper that a subclass can override; by default it goes to the static
	 * routing.
	 */
	protected void gamePostLeaderboard(int score, int difficulty, int fastControlState, int gameTag)
	{
		postLeaderboard(score, difficulty, fastControlState, gameTag);
	}

	public static int guessControllerId()
	{
		return DEMainActivity.guessControllerId(instance);
	}

	/**
	 * With Scoreloop, the achievement is looked up by the game's ID and its award is incremented.
	 * With Play Game Services, the ID is translated through achievements_id_ht and the achievement
	 * is unlocked only when signed in.
	 */
	public static void postAchievement(String ID)
	{
		if(USE_SL)
		{
			instance.runOnUiThread(new Runnable() {
				public void run() {

					Achievement _achievement = ScoreloopManagerSingleton.get().getAchievement(ID);
					Log.i("TAG", "ACHIEVEMENT UNLOCKED : "+_achievement);
					ScoreloopManagerSingleton.get().incrementAward(_achievement.getAward().getIdentifier(),false,true);	
				}

			});
		}
		else if(USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if(instance.b_connectedToPlayGameServices)
					{
						Log.i("PLAY GAME SERVICES", "ACHIEVEMENT PLAY GAME ID = "+instance.achievements_id_ht.get(ID));
						instance.getGamesClient().unlockAchievement(instance.achievements_id_ht.get(ID));
					}
					else
						Toast.makeText(instance, "Please sign in first with Google Play Game Services to unlock achievements.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Returns at once with the terms-of-service state, so the dialog appears later on the UI
	 * thread. The dialog's only button cancels it. This method does not check USE_SL.
	 */
	public static boolean ConnectedToScoreLoop()
	{
		boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);

		if(rejected){
			instance.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(instance);
					alertDialogBuilder.setTitle(LaunchActivity.strings.getString("please_connect"));
					alertDialogBuilder
					.setMessage(LaunchActivity.strings.getString("connect_scoreloop"))
					.setCancelable(false)
					.setPositiveButton(LaunchActivity.strings.getString("no"),
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int id) {

							dialog.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}
			});}
		return !rejected;
	}
	/**
	 * False whenever Scoreloop is not the configured service, even if the user accepted its terms.
	 */
	public static boolean IsScoreloopEnabled() {
		if(USE_SL)
		{
			boolean rejected = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
			return !rejected;
		}
		else return false;
	}

	/**
	 * Scoreloop needs no sign-in: this registers the activity for score callbacks and loads
	 * achievements. Play Game Services starts a sign-in whose result arrives through
	 * onSignInSucceeded or onSignInFailed.
	 */
	public static void startPlayGameServices()
	{
		if(instance != null)
		{
			if(USE_SL)
			{
				instance.runOnUiThread(new Runnable() {
					public void run() {
						ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(instance);
						ScoreloopManagerSingleton.get().loadAchievements(null);	
					}
				});
			}
			else if(USE_GOOGLE_PLAY_GAME_SERVICES)
			{
				instance.runOnUiThread(new Runnable() {
					public void run() {
						instance.beginUserInitiatedSignIn();
					}

				});
			}
		}
	}
	/**
	 * Clears the local flag and the native flag together so both sides agree that later
	 * submissions must be refused.
	 */
	public static void stopPlayGameServices()
	{
		if(instance != null && USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			instance.runOnUiThread(new Runnable() {
				public void run() {
					instance.signOut();
					instance.b_connectedToPlayGameServices = false;
					EvsaVexActivity.nativeSetSignIn(false);
					Toast.makeText(instance, "You have been disconnected from Google Services.", Toast.LENGTH_LONG).show();
				}

			});
		}
	}

	/**
	 * The surface is kept in surfaceView because the key handlers forward events to it.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		surfaceView = new DEGLSurfaceView(this);

		return surfaceView;
	}

	/**
	 * instance is assigned before the first use of it below, in the package scan and in APP_PNAME.
	 * pm is stored for checkClient. The window flags keep the screen on during play. m_webLayout
	 * is added as a full-screen layer above the game view for displayWebView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDevice(Build.MANUFACTURER+" "+Build.MODEL);
		WindowManager.LayoutParams windowLayoutParams = super.getWindow().getAttributes();
		windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		super.getWindow().setAttributes(windowLayoutParams);
		instance = this;
		DEMainActivity.mGameUUID = GAME_ANDROID_UUID;
		googleServicesDetected = doesContainGsfPackage(instance);
		APP_PNAME = instance.getApplicationContext().getPackageName();
		pm = getPackageManager();
		m_webLayout = new LinearLayout(this);
		instance.addContentView(m_webLayout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		sdcard = new SDCardHandler(this);
		GoogleLicensing.doCheck();
		mogaMng = MogaManager.getInstance(this);
		ouyaMng = OuyaManager.getInstance(this);
	}
		
	/**
	 * super is still called, but its result is ignored: the game surface decides whether the key
	 * was handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		super.onKeyDown(keyCode, event);
		return this.surfaceView.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		super.onKeyUp(keyCode, event);
		return this.surfaceView.onKeyUp(keyCode, event);
	}

	/**
	 * Flurry sessions are started and ended in matching onStart/onStop pairs with the ouyaMng
	 * lifecycle.
	 */
	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, EvsaVexActivity.FLURRY_KEY);
		ouyaMng.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		ouyaMng.onStop();
	}

	/**
	 * The native side loses SD card access on every pause; onResume grants it again only when the
	 * handler reports the card as mounted.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SDCardHandler.nativeUnmount();
		mogaMng.onPause();
	}

	@Override
	protected void onResume() 
	{
		// Mounting happens before super.onResume so the native side has storage when the game
		// resumes.
		if(sdcard.mounted)
		{
			SDCardHandler.nativeMount();
		}
		super.onResume();


		MultiplayerAndroid.Singleton().ActivityChanged(this);
		mogaMng.onResume(instance, true);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		MultiplayerAndroid.Singleton().ActivityResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	static native void setMogaInfos(boolean isConnected,boolean isMogaPro);

	static native void setScreenCategory(int category);

	/**
	 * Opens the result overlay after every submission; status and error are not checked.
	 */
	@Override
	public void onScoreSubmit(int status, Exception error) {
		startActivity(new Intent(this, ShowResultOverlayActivity.class));
	}

	/**
	 * Starts the activity from the calling thread and needs instance to be set.
	 */
	public static void openURL(final String url) {
		final Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		instance.startActivity(i);
	}

	/**
	 * The dialog cannot be dismissed with back because setCancelable(false) is set. Only the yes
	 * button acts, by calling the native saveReplay; the no button and the cancel listener do
	 * nothing.
	 */
	public static void SaveReplay() 
	{
		if(instance != null)
		{
			instance.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage(LaunchActivity.strings.getString("save_replay")).setCancelable(false)
					.setPositiveButton(LaunchActivity.strings.getString("yes"), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							instance.saveReplay();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						
						@Override
						public void onCancel(DialogInterface dialog) 
						{
						}
					})
					.setNegativeButton(LaunchActivity.strings.getString("no"), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
						}
					});
					builder.show();
				}
			});
		}
	}
	/**
	 * The SD card handler is unregistered as a broadcast receiver and then cleared; the null check
	 * skips this when sdcard is already null.
	 */
	@Override
	public void onDestroy() {
		if (sdcard != null)
			this.unregisterReceiver(sdcard);
		sdcard = null;
		ouyaMng.onDestroy();
		super.onDestroy();
	}

	public static Object getJavaActivity() {
		return instance;
	}

	private LinearLayout m_webLayout;
	private WebView m_webView;

	/**
	 * Each call makes a new WebView in m_webLayout at margin (x, y) with the given width and
	 * height in pixels, and replaces m_webView. Earlier views are not removed here, so
	 * removeWebView only affects the latest one.
	 */
	public void displayWebView(final int x, final int y, final int width, final int height) 
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_webView = new WebView(instance);
				m_webLayout.addView(m_webView);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
				linearParams.leftMargin = x;
				linearParams.topMargin= y;
				linearParams.width = width;
				linearParams.height= height;
				m_webView.setLayoutParams(linearParams);
				m_webView.setBackgroundColor(Color.TRANSPARENT);

				// Caching is disabled so every load fetches fresh content.
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_webView.getSettings().setAppCacheEnabled(false);

				// keep every link inside the web view
				m_webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}
				});
			}
		});
	}

	/**
	 * Both this and displayWebView post to the UI thread, so a call made right after
	 * displayWebView from the same thread runs after m_webView has been set.
	 */
	public void updateURL(final String url)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_webView.loadUrl(url);

			}
		});
	}

	/**
	 * The view is detached from the layout before it is destroyed. m_webView still refers to the
	 * destroyed view afterwards, so updateURL must not follow without a new displayWebView.
	 */
	public void removeWebView() 
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_webLayout.removeView(m_webView);
				m_webView.destroy();
			}
		});
	}

	/**
	 * Masks screenLayout down to its size bits, logs the category, then passes the masked value to
	 * native code. For example, a large screen passes SCREENLAYOUT_SIZE_LARGE, which is 3; small,
	 * normal and xlarge are 1, 2 and 4, and undefined is 0.
	 */
	public static void GetScreenSize()
	{
		switch( instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
		{
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		{
			Log.i("SCREEN SIZE", "SCREEN CATEGORY LARGE");
			break;
		}
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		{
			Log.i("SCREEN SIZE", "SCREEN CATEGORY SMALL");
			break;
		}
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		{
			Log.i("SCREEN SIZE", "SCREEN CATEGORY NORMAL");
			break;
		}
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
		{
			Log.i("SCREEN SIZE", "SCREEN CATEGORY UNDEFINED");
			break;
		}
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		{
			Log.i("SCREEN SIZE", "SCREEN CATEGORY XLARGE");
			break;
		}
		default:
			break;
		}
		setScreenCategory(instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

	}
	/**
	 * Logs the controller state and forwards it unchanged to native code.
	 */
	public static void GetMogaInfos(boolean isConnected,boolean isMogaPro)
	{
		Log.i("MOGA", "CONNECTED = "+isConnected+"     PRO? = "+isMogaPro);
		setMogaInfos(isConnected,isMogaPro);
	}

	/**
	 * Linear scan with an exact name match that stops at the first hit; the result is false for an
	 * empty package list.
	 */
	public boolean doesContainGsfPackage(final Context context) 
	{
		boolean containFlag = false;
		final PackageManager manager = context.getPackageManager();

		final List<PackageInfo> list = manager.getInstalledPackages(0);
		for (final PackageInfo packageInfo : list) 
		{
			if (packageInfo.packageName.equals("com.google.android.gsf")) 
			{
				containFlag = true;
				break;
			}
		}
		return containFlag;
	}

	/**
	 * Keeps the Java flag and the native flag in step, so later service calls refuse with a toast.
	 */
	@Override
	public void onSignInFailed() {
		Log.i("PLAY GAME SERVICES", "SIGN IN FAILED");
		b_connectedToPlayGameServices = false;
		EvsaVexActivity.nativeSetSignIn(false);
	}

	@Override
	public void onSignInSucceeded() {
		Log.i("PLAY GAME SERVICES", "SIGN IN SUCCEEDED");
		b_connectedToPlayGameServices = true;
		EvsaVexActivity.nativeSetSignIn(true);	
	}


}
