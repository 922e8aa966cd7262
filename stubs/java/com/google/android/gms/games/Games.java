/*
 * Stand-in for Google Play games services' Games entry point (sign-in and games service, not served).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
	public static final Api API = new Api();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static void signOut(GoogleApiClient client)
	{
		client.disconnect();
	}
}
