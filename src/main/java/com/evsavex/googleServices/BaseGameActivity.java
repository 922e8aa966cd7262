package com.evsavex.googleServices;

import android.content.Intent;
import android.os.Bundle;

import com.evsavex._3rdParty.helpers.store.GooglePlay.GameHelper;
import com.google.android.gms.games.GamesClient;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of a game activity signed in to Google Play games services: its GameHelper gets the activity's
 * start, stop and activity results, and the sign-in outcome comes back to the activity as its listener.
 */
public abstract class BaseGameActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener
{
	private GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		mHelper.setup(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mHelper.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	protected GamesClient getGamesClient()
	{
		return new GamesClient(mHelper.getApiClient());
	}

	protected void beginUserInitiatedSignIn()
	{
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut()
	{
		mHelper.signOut();
	}
}
