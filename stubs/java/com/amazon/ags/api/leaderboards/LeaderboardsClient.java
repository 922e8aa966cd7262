/*
 * Stand-in for Amazon GameCircle's leaderboards client (games service, not served):
 * scores are kept in memory per leaderboard id; the overlay is the GameCircle leaderboards screen.
 */
package com.amazon.ags.api.leaderboards;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
	public static final String ACTION_SHOW_LEADERBOARDS = "com.amazon.ags.SHOW_LEADERBOARDS";

	public final Map<String, Long> scores = new HashMap<String, Long>();
	private final Activity mActivity;

	public LeaderboardsClient(Activity activity)
	{
		mActivity = activity;
	}

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score)
	{
		scores.put(leaderboardId, score);
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
	}

	public void showLeaderboardsOverlay()
	{
		mActivity.startActivity(new Intent(ACTION_SHOW_LEADERBOARDS));
	}
}
