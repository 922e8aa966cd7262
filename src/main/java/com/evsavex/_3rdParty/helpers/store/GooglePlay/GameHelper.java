/*
 * Signs an activity in to Google Play games services through one GoogleApiClient and reports
 * outcomes to a GameHelperListener. setup() has to run before any call that touches the client or
 * the listener, since it builds the client with this object as both its connection callbacks and
 * its failure listener. onStart() connects, a failed connection opens its resolution screen under
 * RC_RESOLVE, and onActivityResult() either connects again or reports failure. mSignedOut records
 * an explicit signOut() and is cleared by a user-initiated sign-in or by any successful
 * connection.
 */
package com.evsavex._3rdParty.helpers.store.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Sign-in to Google Play games services for an activity: builds the client, connects it and
 * reports the outcome to its listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "GameHelper";

	/**
	 * Requested clients
	 */
	public static final int CLIENT_GAMES = 0x01;

	/**
	 * Request code of the sign-in resolution screen
	 */
	static final int RC_RESOLVE = 9001;

	/**
	 * Listener of the sign-in outcome
	 */
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private Activity mActivity = null;
	private int mRequestedClients = 0;
	private GoogleApiClient mGoogleApiClient = null;
	private GameHelperListener mListener = null;
	private boolean mDebugLog = false;
	/**
	 * Caps automatic connects over the helper's whole life: mAutoSignInAttempts is never reset
	 * here, so with 3 the fourth onStart() no longer connects.
	 */
	private int mMaxAutoSignInAttempts = 3;
	private int mAutoSignInAttempts = 0;
	private boolean mSignedOut = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	/**
	 * Build the client with the requested APIs
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// Bit test: a value with the 0x01 bit set adds the Games API; any value without it builds
		// a client with no API added.
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public boolean isSignedOut() {
		return mSignedOut;
	}

	/**
	 * Connect automatically while auto sign-in attempts remain
	 */
	public void onStart(Activity activity) {
		// Kept so that a failed connection's resolution screen is started from the activity now in
		// front.
		mActivity = activity;

		if (mAutoSignInAttempts < mMaxAutoSignInAttempts) {
			mAutoSignInAttempts++;
			debugLog("onStart: auto sign-in attempt " + mAutoSignInAttempts);
			mGoogleApiClient.connect();
		} else {
			debugLog("onStart: no auto sign-in attempt left");
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		mGoogleApiClient.disconnect();
	}

	/**
	 * Sign-in asked by the player
	 */
	public void beginUserInitiatedSignIn() {
		mSignedOut = false;

		// An already connected client gets no new connect() and so no onConnected call, which is
		// why success is reported here directly.
		if (mGoogleApiClient.isConnected()) {
			debugLog("beginUserInitiatedSignIn: already signed in");
			mListener.onSignInSucceeded();
			return;
		}

		debugLog("beginUserInitiatedSignIn: connecting");
		mGoogleApiClient.connect();
	}

	public void signOut() {
		debugLog("signOut");
		Games.signOut(mGoogleApiClient);
		// Disconnecting makes isSignedIn() false; mSignedOut then tells an explicit sign-out apart
		// from a client that simply never connected.
		mGoogleApiClient.disconnect();
		mSignedOut = true;
	}

	/**
	 * Retry the connection after a resolution that returned RESULT_OK
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Other request codes belong to the activity's own screens and are ignored.
		if (requestCode != RC_RESOLVE) {
			return;
		}

		if (responseCode == Activity.RESULT_OK) {
			debugLog("onActivityResult: resolved, connecting again");
			mGoogleApiClient.connect();
		} else {
			debugLog("onActivityResult: not resolved (" + responseCode + ")");
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mSignedOut = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspension is only logged; no listener call or reconnect follows.
		debugLog("onConnectionSuspended: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result.getErrorCode() + ", starting its resolution");
		// The screen's answer comes back through the activity, which has to pass it to
		// onActivityResult here for a reconnect to happen.
		result.startResolutionForResult(mActivity, RC_RESOLVE);
	}

	/**
	 * Writes only while enableDebugLog(true) is in effect.
	 */
	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
