/*
 * Stand-in for Scoreloop's LeaderboardsScreenActivity (leaderboard and achievement service, not served): the leaderboards screen, empty here.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity
{
}
