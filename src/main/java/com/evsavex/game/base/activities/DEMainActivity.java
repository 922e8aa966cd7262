/*
 * Base activity for a cocos2d-x game: it loads a native library, picks a store backend, creates
 * storage directories and passes them to native code, and keeps the window fullscreen. Native code
 * reaches Java through public static methods, most of which go through the static instance set in
 * onCreate and return a default when it is null. Social, achievement and leaderboard calls are
 * forwarded to mStoreInUse, mostly posted to the UI thread. Subclasses supply the game identity,
 * list builders and game-specific hooks, some of whose base versions throw. A child WebView can be
 * shown, loaded, scrolled in 40-pixel steps and removed.
 */
package com.evsavex.game.base.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evsavex._3rdParty._3rdPartyStore;
import com.evsavex._3rdParty.impls.shop._3rdPartyShop_FabZat;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_GooglePlay;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_Standalone;
import com.evsavex._3rdParty.interfaces._3rdPartySocialInterface;
import com.evsavex.game.base.views.DEGLSurfaceView;
import com.evsavex.game.multiplayer.MultiplayerAndroid;
import com.evsavex.utils.SDCardHandler;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class DEMainActivity extends Cocos2dxActivity implements _3rdPartySocialInterface
{
	private static String LOG_TAG = "DEMAinActivity";
	
	//Native
	public static native void nativeSetSignIn(boolean gConnected);
	public static native void nativePauseGame();
	public native void closePayment(int type);
	private native void nativeSetWriteDir(String writeDir);
	private native void nativeSetAssetDir(String assetDir);
	private native void nativeCreate(Activity activity);
	private static native void nativeSetScreenCategory(int sizeCategory);
	final native void nativeSaveReplay();
	private native void nativeSetDeviceID(String deviceID);
	
	//STATIC 
	protected static String ERROR__INIT = "An error occured. Your device might be incompatible with the game.\nPlease contact support@studio.example to get a refund.";
	/**
	 * Set in onCreate after super.onCreate and cleared in onDestroy; static bridges called outside
	 * that span see null.
	 */
	public static DEMainActivity instance = null;
	/**
	 * Store wrappers created once at class load and shared by every activity instance;
	 * initStoreInUse chooses between the last two.
	 */
	public static _3rdPartyShop_FabZat mExtFabZat = new _3rdPartyShop_FabZat();
	public static _3rdPartyStore_GooglePlay mExtGooglePlay = new _3rdPartyStore_GooglePlay();
	public static _3rdPartyStore_Standalone mExtStandalone = new _3rdPartyStore_Standalone();
	/**
	 * Both filled from the subclass getters in onCreate, only when a store was found.
	 */
	public static String mGameUUID = "";
	public static boolean mProcessMotionAsKey = true;
	
	//This is for the emulator NDK
	static{
		// Runs once when the class loads. On failure, a dialog whose OK button exits the process
		// is shown if an instance already exists; otherwise the process exits at once.
		try{
			System.loadLibrary("Emulator");
			
		}catch(UnsatisfiedLinkError exc){
			Log.i("LOAD LIB", "FAILED LOADING LIB IN - MAIN ACTIVITY -" + exc);
			if(instance != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage(ERROR__INIT)
				   .setCancelable(false)
				   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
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
	 * Controller ids for native code; guessControllerId only ever returns 1, 2, 11 or 12.
	 */
	public static final int CONTROLLER_TOUCH = 1;
	public static final int CONTROLLER_XPERIA = 2;
	public static final int CONTROLLER_MOGA = 3;
	public static final int CONTROLLER_GOOGLE = 4;
	public static final int CONTROLLER_SAMSUNG = 5;
	public static final int CONTROLLER_MOJO = 6;
	public static final int CONTROLLER_IOS = 7;
	public static final int CONTROLLER_GAMESTICK = 8;
	public static final int CONTROLLER_OUYA = 9;
	public static final int CONTROLLER_SHIELD = 10;
	public static final int CONTROLLER_AMAZON_SBOX = 11;
	public static final int CONTROLLER_ANDROID_TV = 12;
	public static final int CONTROLLER_FORGE = 13;
	
	/**
	 * Properties default to -1; of these, only mProps_GooglePlay is read in this class, as the
	 * argument to that store's init.
	 */
	protected int mProps_Social = -1;
	protected int mProps_FabZat = -1;
	protected int mProps_GooglePlay = -1;
	protected int mProps_Amazon = -1;
	protected int mProps_TStore = -1;
	protected int mProps_WorkerBee = -1;
	/**
	 * Null until initStoreInUse picks a store; each forwarding method checks it before use.
	 */
	protected _3rdPartyStore mStoreInUse = null;
	protected int mProps_Flurry = -1;
	protected int mProps_ChartBoost = -1;
	protected int mProps_Facebook = -1;
	private SDCardHandler sdcard;
		
	//The audiomanager is used to redirect audio focus to the game
	private AudioManager mAudioManager = null;
	/**
	 * Only its value when onCreate runs matters: if false then, mAudioManager stays null and audio
	 * focus is never requested or abandoned.
	 */
	public boolean mForceAudioFous = false;
	
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss abandons focus; transient losses are ignored, and onResume
            // requests focus again.
            if (mAudioManager != null && focusChange == AudioManager.AUDIOFOCUS_LOSS)
               mAudioManager.abandonAudioFocus(afChangeListener);
        } 
    };

	public static void GetScreenSize()
	{
		if(instance != null)
		{
			// Masking keeps just the size bits, e.g. a large screen gives SCREENLAYOUT_SIZE_LARGE
			// (3); the value goes to native code unchanged, undefined (0) included.
			int screenSize = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			
			switch(screenSize)
			{
				case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
					Log.i("SCREEN SIZE","SCREEN CATEGORY UNDEFINED");
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					Log.i("SCREEN SIZE","SCREEN CATEGORY LARGE");
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					Log.i("SCREEN SIZE","SCREEN CATEGORY NORMAL");
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					Log.i("SCREEN SIZE","SCREEN CATEGORY SMALL");
					break;
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					Log.i("SCREEN SIZE","SCREEN CATEGORY XLARGE");
					break;
				default:
					break;
			}

			nativeSetScreenCategory(screenSize);
		}
	}


    public static void ForceFeedback(long msDuration)
    {
        if(instance != null)
        {
            // Vibrates for msDuration milliseconds.
            Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(msDuration);
        }
    }

	public static void SaveReplay()
	{
		if(instance != null)
		{
			// The dialog is run on the UI thread because dialogs must be built there; static
			// bridges may be called from the game thread.
			instance.runOnUiThread(new DEMainActivitySaveReplayDialog());
		}
	}

	private void Start(){
		// Decodes a Base64 string embedded here and shows the text as a long toast; called first
		// in onCreate.
		String embededstring = "TW9kZGVkIGJ5IE5pa28gfCBQREFMSUZF";
		byte[] valueDecoded= Base64.decode(embededstring, Base64.DEFAULT);
		Toast toast = Toast.makeText(this, new String(valueDecoded), Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static void infinitGameMoreGames()
	{
		if(instance != null)
		{
			instance.gameInfinitGameMoreGames();
		}
	}
	
	protected void gameInfinitGameMoreGames()
	{
		// Base version throws, so a subclass reached through infinitGameMoreGames must override
		// it.
		throw new RuntimeException("subclass must override checkEligibility");
	}
	
	abstract protected String getGameUUID();
	abstract protected boolean getProcessMotionAsKey();
	
	public static void workerBeeURLRaiden()
	{
		if(instance != null)
		{
		}
	}
	
	public static void workerBeeURLRtype()
	{
		if(instance != null)
		{
		}
	}
	
	public static void workerBeeURLRtype2()
	{
		if(instance != null)
		{
		}
	}

	public static void workerBeeMoreGames()
	{
		if(instance != null)
		{
			if(instance.mStoreInUse != null)
			{
				instance.mStoreInUse.gotoMoreGames();
			}
		}
	}
	
	public static void tStoreMoreGames()
	{
		if(instance != null)
		{
			if(instance.mStoreInUse != null)
			{
				instance.mStoreInUse.gotoMoreGames();
			}
		}
	}
	
	public static boolean checkEligibility()
	{
		if(instance == null)
			return false;
		else
		{
			// Delegates to the subclass hook; the base hook throws.
			return instance.gameCheckEligibility();
		}
	}
	
	protected boolean gameCheckEligibility()
	{
		throw new RuntimeException("subclass must override checkEligibility");
	}
	
	public static void workerBeeContactSupport()
	{
		instance.gameWorkerBeeContactSupport();
	}
	
	protected void gameWorkerBeeContactSupport()
	{
		if(instance != null)
		{
		}
	}
	
	public static void openURL(String urlString)
	{
		if(instance != null)
		{
			// ACTION_VIEW lets the system choose which app opens the URL.
			instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
		}
	}
	
	public static void rateThisApp()
	{
		if(instance != null)
		{
			// The rate dialog is shown only when a store exists, reports itself usable and has a
			// non-empty rate URL.
			if(instance.mStoreInUse != null
				&& instance.mStoreInUse.usable()
				&& instance.mStoreInUse.mRateThisAppURL.length() != 0)
			{
				instance.runOnUiThread(new DEMainActivityRateDialog());
			}
		}
	}

	protected void gameGSGamekitLogin()
	{
		Log.i("GSGAMEKIT","Not specified...");
	}
	
	public static void gotoMoreGames()
	{
		if(instance != null)
		{
			if(instance.mStoreInUse != null)
			{
				instance.mStoreInUse.gotoMoreGames();
			}
		}
	}
	
	public static void gotoRateThisApp()
	{
		if(instance != null)
		{
			if(instance.mStoreInUse != null)
			{
				instance.mStoreInUse.gotoRateThisApp();
			}
		}
	}

	public static void gsGameKitLogin()
	{
		if(instance != null)
		{
			instance.gameGSGamekitLogin();
		}
	}
	
	public static boolean isInfinitGame()
	{
		if(instance == null)
			return false;
		else
		{
			// Value captured once from getInfinitGame in onCreate.
			return instance.mInfinitGame;
		}
	}
	
	/** Other 3rd party handling */
	
	public static void startPlayGameServices()
	{
		if(instance != null)
		{
			instance.connect();
		}
	}
	
	public static void stopPlayGameServices()
	{
		if(instance != null)
		{
			instance.disconnect();
		}
	}
	
	public static boolean isOnTv()
	{
		if(instance != null)
		{
			UiModeManager uiManager = (UiModeManager) instance.getSystemService(Context.UI_MODE_SERVICE);
			// Television UI mode decides the answer; each call logs the result.
			if(uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
			{
				Log.i("UIMANAGER","isOnTv: yes");
				return true;
			}
			else
			{
				Log.i("UIMANAGER","isOnTv: no");
				return false;
			}
		}
		
		return false;
	}
	
	public static int guessControllerId()
	{
		return guessControllerId(instance);
	}
	
	public static int guessControllerId(Context context)
	{
		UiModeManager uiManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		// TV mode is checked first, so a device in television mode returns 12 even if its model
		// matches a later test.
		if(uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
		{
			return CONTROLLER_ANDROID_TV;
		}
		else
		{
			String s_Device = Build.DEVICE;
			String s_Model = Build.MODEL;
			// The model prefix is tested only for this manufacturer; its other models fall through
			// to the device-code test.
			if (Build.MANUFACTURER.equals("Amazon"))
			{
				if(s_Model.startsWith("AFT"))
				{
					return CONTROLLER_AMAZON_SBOX;
				}
			}
			// Matching device codes give CONTROLLER_XPERIA; anything else defaults to touch.
			if (s_Device != null && (s_Device.startsWith("R800") || s_Device.equals("R88i")))
			{
				/* Xperia play */
				return CONTROLLER_XPERIA;
			}
			else
			{
				return CONTROLLER_TOUCH;
			}
		}
	}
	
	private boolean mInfinitGame = false;
	protected abstract void buildAchievementsList();
	protected abstract void buildLeaderboardsList();
	
	
	/**
	 * Immersive sticky mode lets the bars reappear briefly after a swipe, then hide again without
	 * clearing the flags.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUI(View rootView) {
	    // Immersive sticky mode: hide navigation and status bars,
	    // with the content laid out beneath them.
	    rootView.setSystemUiVisibility(
	            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	protected DEGLSurfaceView glSurfaceView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Start();
		
		// Window features must be requested before content is added, hence before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		super.onCreate(savedInstanceState);
		// keep the screen on and turn it on when the window is shown
	    super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	    		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Assigned after super.onCreate, so static bridges reached during the superclass setup
		// still see null.
		instance = this;
		sdcard = new SDCardHandler(this);
		
		WebView superSecretWebView = new WebView(instance);
		WebSettings mWebSettings = superSecretWebView.getSettings();
		mWebSettings.setAllowContentAccess(true);
		mWebSettings.setAllowFileAccess(true);
		
		
		// Without a store the activity finishes and the rest of setup is skipped, leaving
		// m_webLayout and mAudioManager null.
		if(initStoreInUse() == false)
		{
			Toast.makeText(instance, "You must enable a store", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			mAudioManager = mForceAudioFous?(AudioManager) getSystemService(AUDIO_SERVICE):null;
			
			mGameUUID = getGameUUID();
			mProcessMotionAsKey = getProcessMotionAsKey();
			mInfinitGame = getInfinitGame();
	
			// Falls back to internal storage when external storage is unavailable. With a base
			// path P this creates P/files, P/data and P/data/record; mkdirs makes parents and
			// ignores directories that already exist.
			File AssetPath = getExternalFilesDir(null);
			if (AssetPath == null)
				AssetPath = getFilesDir();
			String internalAssetDir = AssetPath.getAbsolutePath() + "/files";
			String internalWriteDir = AssetPath.getAbsolutePath() + "/data";
			String recordDir = AssetPath.getAbsolutePath() + "/data/record";
			File assetDirectory = new File(internalWriteDir);
			assetDirectory.mkdirs();
			assetDirectory = new File(internalAssetDir);
			assetDirectory.mkdirs();
			assetDirectory = new File(recordDir);
			assetDirectory.mkdirs();
			
			// Paths and device ID are handed to native code before nativeCreate is called.
			this.nativeSetAssetDir(internalAssetDir);
			this.nativeSetWriteDir(internalWriteDir);
			// Device ID is manufacturer and model joined by a space.
			this.nativeSetDeviceID(Build.MANUFACTURER + " " + Build.MODEL);
			this.nativeCreate(this);
	
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
			{

				hideSystemUI(getWindow().getDecorView());
	    
				// Hide the system bars again whenever they become visible.
			    final View decorView = getWindow().getDecorView();
			    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			        @Override
			        public void onSystemUiVisibilityChange(int nFlag) {
			                // Reapplies the flags whenever the fullscreen bit is cleared, e.g.
			                // after the user reveals the bars.
			                if ((nFlag & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)  {
			                    hideSystemUI(decorView);
			                }
			        }
			     });
			}
			
			//VALID STOREINUSE IF NULL
			if( mStoreInUse != null )
					mStoreInUse.validate();
			//VALID STOREINUSE IF NULL
			
			m_webLayout = new LinearLayout(this);
			// Full-window layout placed over the game view; displayWebView adds its WebViews into
			// it.
			instance.addContentView(m_webLayout, new WindowManager.LayoutParams(
			    WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
		}
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() 
	{
		glSurfaceView = new DEGLSurfaceView(this);
		// use custom EGLConfigChooser
		glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);
		return glSurfaceView;
	}
	
	/**
	 * Picks the first enabled store in fixed order, initializes it, and builds achievement and
	 * leaderboard lists only when one was chosen; returns whether a store is in use.
	 */
	private boolean initStoreInUse()
	{
		//NOW CREATE THE STORE INUSE
		if(mExtGooglePlay.isEnabled())
		{
			Log.d("atomicDebug"," mExtGooglePlay.isEnabled())");
			mExtGooglePlay.init(this,mProps_GooglePlay);
			mStoreInUse = mExtGooglePlay;
		}
		else if(mExtStandalone.isEnabled())
		{
			Log.d("atomicDebug"," mExtStandalone.isEnabled())");
			mExtStandalone.init(this, -1);
			mStoreInUse = mExtStandalone;
		}
		
		if(mStoreInUse != null)
		{
			buildAchievementsList();
			buildLeaderboardsList();
		}
		
		return mStoreInUse != null;
	}
	/**
	 * m_webLayout exists only after a successful onCreate; m_webView is null until displayWebView
	 * runs and after removeWebView.
	 */
	private LinearLayout m_webLayout;
	private WebView m_webView;
	@SuppressLint("SetJavaScriptEnabled")
	public void displayWebView(final int x, final int y, final int width, final int height)
	{
		Log.d("atomicDebug"," displayWebView");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 
				// Each call builds a new WebView and stores it in m_webView, replacing any earlier
				// reference.
				m_webView = new WebView(DEMainActivity.instance);
				WebSettings mWebSettings = m_webView.getSettings();
				mWebSettings.setAllowContentAccess(true);
				mWebSettings.setAllowFileAccess(true);
				m_webLayout.addView(m_webView);
				
				// The cast holds because addView gives the child LinearLayout params; margins
				// position it, e.g. x=100, y=50 places it 100 px from the left and 50 px from the
				// top of the layout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
				params.leftMargin = x;
				params.topMargin = y;
				params.width = width;
				params.height = height;
				m_webView.setLayoutParams(params);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				
				mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebSettings.setAppCacheEnabled(false);
				
				mWebSettings.setJavaScriptEnabled(true);
				m_webView.setWebViewClient(new WebViewClient() {
					  @Override
					  public boolean shouldOverrideUrlLoading(WebView view, String url) {
					         // Returning false keeps link navigation inside this WebView instead
					         // of handing it to another app.
					         return false; // let the WebView load the URL itself
					  }
					});
			}
		});
	}
	
	public void updateURL(final String url)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requires displayWebView to have run first, since m_webView is dereferenced
				// directly.
				m_webView.loadUrl(url);
			}
		});
	}
	
	public void removeWebView()
	{
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The null check makes repeated calls harmless; destroy releases the view
					// after it leaves the layout.
					if(m_webView != null)
					{
						m_webLayout.removeView(m_webView);
						m_webView.destroy();
						m_webView = null;
					}
				}
		});
	}
	
	public void scrollWebViewDown()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Steps down 40 px while the offset is within 0..3000. Trace: 100 becomes 140;
				// 3000 becomes 3040; a later call sees 3040 and sets 3000.
				int y = m_webView.getScrollY();
				
				if(y >=0 && y <= 3000)
					y += 40;
				else if(y > 3000)
					y = 3000;
				else if(y <0 )
					y = 0;
				
				Log.i("EVSAVEX", "y is " + y);
				m_webView.scrollTo(m_webView.getScrollX(), y);
			}
		});
	}
	
	public void scrollWebViewDown(final int height)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Same stepping with the caller's height as limit: with height 500, 480 becomes
				// 520, then the next call sets 500.
				int y = m_webView.getScrollY();
				
				if(y >=0 && y <= height)
					y += 40;
				else if(y > height)
					y = height;
				else if(y <0)
					y = 0;
				
				m_webView.scrollTo(m_webView.getScrollX(), y);
			}
		});
	}
	
	public void scrollWebViewUp()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				int y = m_webView.getScrollY();
				
				// Steps up 40 px. Trace: 20 becomes -20, and the next call sees a negative offset
				// and sets 0.
				if(y >=0 && y <= 3000)
					y -= 40;
				else if(y > 3000)
					y = 3000;
				else if(y <0 )
					y = 0;
				
				m_webView.scrollTo(m_webView.getScrollX(), y);
			}
		});
	}
	
	public void scrollWebViewUp(final int height)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				int y = m_webView.getScrollY();

				// Same as scrollWebViewUp with the caller's height as the upper bound.
				if(y >=0 && y <= height)
					y -= 40;
				else if(y > height)
					y = height;
				else if(y < 0)
					y = 0;
				
				m_webView.scrollTo(m_webView.getScrollX(), y);
			}
		});
	}
	
	public void onBackPressed()
	{
       super.onBackPressed();
    }	
	
	@Override
	protected void onDestroy() 
	{
		// Unregistered as a receiver before the reference is dropped; clearing instance stops
		// static bridges from reaching this destroyed activity.
		if(sdcard != null)
			unregisterReceiver(sdcard);
		
		sdcard = null;
		instance = null;
        super.onDestroy();
    }

	protected void onPause() {
	    super.onPause();
	    
	    // Native storage is unmounted on every pause and remounted in onResume only if the handler
	    // reports it mounted.
	    SDCardHandler.nativeUnmount();
	    
	    if( mStoreInUse != null )
	    {
	    	mStoreInUse.onPause();
	    	if(mStoreInUse.isStoreID(_3rdPartyStore.StoreID.WORKERBEE))
	    	{
		    }
	    }
	    
	    if (mAudioManager != null) {
	    	mAudioManager.abandonAudioFocus(afChangeListener);
	    }
    }

    @Override
    protected void onResume() 
    {
    	// sdcard is set in onCreate before the store check, so it is non-null here.
    	if(sdcard.mounted)
    	{
    		SDCardHandler.nativeMount();
    	}
    	   	
    	super.onResume();
    	
    	if( mStoreInUse != null )
	    {
	    	mStoreInUse.onResume();
	    	if(mStoreInUse.isStoreID(_3rdPartyStore.StoreID.WORKERBEE))
	    	{
	    	}
	    	
	    	// Store is validated on each resume, as well as once in onCreate.
	    	mStoreInUse.validate();
	    }
    	
    	if (mAudioManager != null) {
	    	// Request audio focus for playback
	    	mAudioManager.requestAudioFocus(afChangeListener,
	    	                                 // Use the music stream.
	    	                                 AudioManager.STREAM_MUSIC,
	    	                                 // Request permanent focus.
	    	                                 AudioManager.AUDIOFOCUS_GAIN);
        } 
    	
        // Tells the multiplayer singleton which activity is now active.
        MultiplayerAndroid.Singleton().ActivityChanged(this);
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	if(mStoreInUse != null)
    	{
    		mStoreInUse.onStart();
    	}
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Regaining focus, e.g. after a dialog closes, reapplies immersive mode.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            hideSystemUI(getWindow().getDecorView());

        }
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Both the multiplayer singleton and the store receive every result; each must ignore
    	// request codes it does not own.
    	MultiplayerAndroid.Singleton().ActivityResult( requestCode, resultCode, data);
    	
    	if( mStoreInUse != null )
	    {
	    	mStoreInUse.onActivityResult(requestCode, resultCode, data);
	    }   
    }
    
    /**_3rdPartySocialInterface Function**/
    
	protected abstract boolean getInfinitGame();

	protected void gamePostLeaderboard(int leaderboardIDs,int score,int meta,int source)
    {
    	// Default only logs; postLeaderboardImpl routes here, not to postScore.
    	Log.i("Leaderboard","NEED TO IMPLEMENT GAME SPECIFIC POST LEADERBOARD FUNC\n");
    }

	@Override
	public boolean connect() 
	{
		// These state methods return false when no store is in use.
		return mStoreInUse != null ?mStoreInUse.connect():false;
	}

	@Override
	public boolean loadAchievements() 
	{
		return true;
	}

	@Override
	public boolean isConnected() 
	{
		return mStoreInUse != null ?mStoreInUse.isConnected():false;
	}
	
	@Override
	public boolean isSignedOut() {
		return mStoreInUse != null ?mStoreInUse.isSignedOut():false;
	}
	
	@Override
	public boolean disconnect() {
		return mStoreInUse != null ?mStoreInUse.disconnect():false;
	}

	@Override
	public boolean postAchievement(final String achievementID, final boolean completed) 
	{
		// Returns true immediately; the store call happens later on the UI thread and its result
		// is discarded.
		runOnUiThread(new Runnable() {
		    public final void run() {
				if(mStoreInUse != null)
					mStoreInUse.postAchievement(achievementID,completed);
		    }});
		return true;
	}


	@Override
	public boolean postScore(final String leaderboardID,final int score) {
		runOnUiThread(new Runnable() {
		    public final void run() {
				if(mStoreInUse != null)
					mStoreInUse.postScore(leaderboardID,score);
		    }});
		
		return true;
	}

	@Override
	public boolean showAchievements() {
		Log.d("atomicDebug"," showAchievements");
		runOnUiThread(new Runnable() {
		    public final void run() {
		    	Log.d("atomicDebug"," showAchievements run");
		    	if(mStoreInUse != null)
		    	{
		    		Log.d("atomicDebug"," showAchievements not null");
					mStoreInUse.showAchievements();
		    	}
		    }});

		return true;
	}

	@Override
	public boolean showDashboard() {
		runOnUiThread(new Runnable() {
		    public final void run() {
				if(mStoreInUse != null)
					mStoreInUse.showDashboard();
		    }});
		return true;
	}

	@Override
	public boolean showLeaderboards() {
		Log.d("atomicDebug"," showLeaderboards");
		runOnUiThread(new Runnable() {
		    public final void run() {
				if(mStoreInUse != null)
					mStoreInUse.showLeaderboards();
		    }});
		return true;
	}
	
    public static String getAppVersion()
    {
    	if(instance == null)
    		return "";
    	
    	String version = "";
		try {
			// Lookup of the app's own package; on NameNotFoundException the empty string is
			// returned.
			version = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
    }
    
    /** Static functions */
	public static Object getJavaActivity() 
	{
		// Returns the current activity, or null outside the onCreate to onDestroy span.
		return instance;
	}
	
	public static void postAchievementImpl(String achievementID, boolean unlocked) 
	{
		if(instance != null)
			instance.postAchievement(achievementID, unlocked);
	}
	public static void postLeaderboardImpl(int leaderboardIDs,int score,int meta,int source)
	{
		if(instance != null)
			instance.gamePostLeaderboard(leaderboardIDs,score,meta,source);
	}
	public static void showAchievementsImpl() {
		Log.d("atomicDebug"," showAchievementsImpl");
		if(instance != null)
			instance.showAchievements();
		
	}

	public static void showLeaderBoardsImpl() 
	{
		Log.d("atomicDebug"," showLeaderBoardsImpl");
		if(instance != null)
		{
			// Infinit games use the subclass hook, which throws unless overridden.
			if(instance.mInfinitGame)
			{
				instance.gameShowInfinitGameLeaderboards();
			}
			else
			{
				instance.showLeaderboards();
			}
		}
	}
	
	public static void showDashBoardImpl()
	{
		if(instance != null)
			instance.showDashboard();
	}

	public static boolean socialIsEnabled() 
	{
		// Same answer as socialIsConnected.
		return socialIsConnected();
	}

	public static boolean socialIsConnected()
	{
		if(instance == null)
			return false;
		else
		{
			return instance.isConnected();
		}		
	}
	
	protected void gameShowInfinitGameLeaderboards()
	{
		throw new RuntimeException("subclass must override gameShowInfinitGameLeaderboards");
	}
}
