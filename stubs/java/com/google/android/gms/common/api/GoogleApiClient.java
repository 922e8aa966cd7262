/*
 * Stand-in for Google Play services' GoogleApiClient (sign-in service, not served).
 * connect() signs in the Google account that the device holds and calls onConnected; a device without
 * one fails with SIGN_IN_REQUIRED, whose resolution is the account screen.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public static final String ACCOUNT_TYPE = "com.google";
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/**
		 * The API is ignored in this stub; Google Play services adds it to the client.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder)
	{
		mBuilder = builder;
	}

	public void connect()
	{
		if (mConnected)
			return;

		if (AccountManager.get(mBuilder.mContext).getAccountsByType(ACCOUNT_TYPE).length == 0) {
			mBuilder.mFailedListener.onConnectionFailed(
				new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)));
			return;
		}

		mConnected = true;
		// onConnected runs inside connect() in this stub; Google Play services calls back after
		// connect() returns.
		mBuilder.mCallbacks.onConnected(null);
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
}
