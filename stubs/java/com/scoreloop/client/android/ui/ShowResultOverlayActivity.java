/*
 * Stand-in for Scoreloop's ShowResultOverlayActivity (leaderboard and achievement service, not served): the overlay showing a submitted score, empty here.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class ShowResultOverlayActivity extends Activity
{
}
