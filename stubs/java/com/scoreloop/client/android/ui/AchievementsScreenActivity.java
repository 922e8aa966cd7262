/*
 * Stand-in for Scoreloop's AchievementsScreenActivity (leaderboard and achievement service, not served): the achievements screen, empty here.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class AchievementsScreenActivity extends Activity
{
}
