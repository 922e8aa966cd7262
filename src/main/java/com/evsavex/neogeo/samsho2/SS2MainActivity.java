/*
 * Game settings for DEMainActivity: a fixed UUID, a finite game, motion input treated as keys, and
 * empty leaderboard and achievement hooks, so score posts do nothing.
 */
package com.evsavex.neogeo.samsho2;

import android.os.Bundle;

import com.evsavex.game.base.activities.DEMainActivity;

public final class SS2MainActivity extends DEMainActivity
{
	static {
		// Runs once at class load, before any instance exists, enabling the Google Play extension.
		mExtGooglePlay.enable();
	}
	
	@Override
	protected String getGameUUID()
	{
		return "62466ae0-95ca-11e1-b0c4-0800200c9a6e";
	}

	@Override
	protected boolean getInfinitGame()
	{
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean getProcessMotionAsKey()
	{
		return true;
	}

	@Override
	protected void buildLeaderboardsList()
	{
	}
	
	@Override
	protected void buildAchievementsList()
	{
	}
	
	@Override
	protected void gamePostLeaderboard(int leaderboardIDs, int score, int meta, int source)
	{
	}
}
