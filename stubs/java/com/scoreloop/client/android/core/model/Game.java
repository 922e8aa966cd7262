/*
 * Stand-in for Scoreloop's Game (leaderboard and achievement service, not served): the game's leaderboards
 * are kept per mode.
 */
package com.scoreloop.client.android.core.model;

public class Game
{
	public boolean hasModes()
	{
		return true;
	}
}
