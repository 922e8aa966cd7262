/*
 * Stand-in for the old Google Play games client (games service, not served), over the GoogleApiClient
 * stand-in: unlocks and scores land where Games.Achievements and Games.Leaderboards keep theirs.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesClient
{
	private final GoogleApiClient mApiClient;

	public GamesClient(GoogleApiClient apiClient)
	{
		mApiClient = apiClient;
	}

	public Intent getAchievementsIntent()
	{
		return Games.Achievements.getAchievementsIntent(mApiClient);
	}

	public Intent getAllLeaderboardsIntent()
	{
		return Games.Leaderboards.getAllLeaderboardsIntent(mApiClient);
	}

	public void submitScore(String leaderboardId, long score)
	{
		Games.Leaderboards.submitScore(mApiClient, leaderboardId, score);
	}

	public void unlockAchievement(String achievementId)
	{
		Games.Achievements.unlock(mApiClient, achievementId);
	}
}
