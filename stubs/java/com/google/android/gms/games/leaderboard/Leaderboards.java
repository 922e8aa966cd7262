/*
 * Stand-in for Google Play games services' leaderboards (games service, not served):
 * submitted scores are kept in memory, per leaderboard id.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards
{
	public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

	public final Map<String, Long> scores = new HashMap<String, Long>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		scores.put(leaderboardId, score);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent(ACTION_VIEW_LEADERBOARDS);
	}
}
