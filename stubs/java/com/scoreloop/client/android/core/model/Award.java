/*
 * Stand-in for Scoreloop's Award (leaderboard and achievement service, not served): what an achievement awards.
 */
package com.scoreloop.client.android.core.model;

public class Award
{
	private final String mIdentifier;

	public Award(String identifier)
	{
		mIdentifier = identifier;
	}

	public String getIdentifier()
	{
		return mIdentifier;
	}
}
