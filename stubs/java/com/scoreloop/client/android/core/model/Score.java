/*
 * Stand-in for Scoreloop's Score (leaderboard and achievement service, not served): a result and its game mode.
 */
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score
{
	private final Double mResult;
	private Integer mMode = null;

	public Score(Double result, Map<String, Object> context)
	{
		mResult = result;
	}

	public Double getResult()
	{
		return mResult;
	}

	public Integer getMode()
	{
		return mMode;
	}

	public void setMode(Integer mode)
	{
		mMode = mode;
	}
}
