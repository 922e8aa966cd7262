/*
 * Stand-in for Scoreloop's Session (leaderboard and achievement service, not served): the session of this game.
 */
package com.scoreloop.client.android.core.model;

public class Session
{
	private static final Session sCurrentSession = new Session();

	private final Game mGame = new Game();

	public static Session getCurrentSession()
	{
		return sCurrentSession;
	}

	public Game getGame()
	{
		return mGame;
	}
}
