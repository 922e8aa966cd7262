/*
 * Stand-in for Scoreloop's Achievement (leaderboard and achievement service, not served): an achievement and its award.
 */
package com.scoreloop.client.android.core.model;

public class Achievement
{
	private final Award mAward;

	public Achievement(Award award)
	{
		mAward = award;
	}

	public Award getAward()
	{
		return mAward;
	}
}
