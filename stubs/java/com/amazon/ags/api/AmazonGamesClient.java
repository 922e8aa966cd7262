/*
 * Stand-in for Amazon GameCircle's AmazonGamesClient (sign-in and games service, not served).
 * initialize() is ready at once and hands the callback a client; release() has nothing to free here.
 */
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

public class AmazonGamesClient
{
	private final AchievementsClient mAchievementsClient;
	private final LeaderboardsClient mLeaderboardsClient;

	private AmazonGamesClient(Activity activity)
	{
		mAchievementsClient = new AchievementsClient(activity);
		mLeaderboardsClient = new LeaderboardsClient(activity);
	}

	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		callback.onServiceReady(new AmazonGamesClient(activity));
	}

	public static void release()
	{
	}

	public AchievementsClient getAchievementsClient()
	{
		return mAchievementsClient;
	}

	public LeaderboardsClient getLeaderboardsClient()
	{
		return mLeaderboardsClient;
	}
}
