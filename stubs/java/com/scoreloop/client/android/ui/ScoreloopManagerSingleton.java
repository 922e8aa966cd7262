/*
 * Stand-in for Scoreloop's ScoreloopManagerSingleton (leaderboard and achievement service, not served).
 * The player has not rejected the terms of service unless a test's own call (rejectTermsOfService) did.
 * Submitted scores (with their mode) and incremented awards are kept in memory; a submitted score is
 * answered to the observer. Achievements are known once loaded. The game passes no continuations.
 */
package com.scoreloop.client.android.ui;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreloopManagerSingleton
{
	private static ScoreloopManagerSingleton sInstance = new ScoreloopManagerSingleton();

	public final List<Score> submitted = new ArrayList<Score>();
	public final Map<String, Integer> awards = new HashMap<String, Integer>();
	private boolean mTermsRejected = false;
	private boolean mAchievementsLoaded = false;
	private OnScoreSubmitObserver mObserver = null;

	public static ScoreloopManagerSingleton get()
	{
		return sInstance;
	}

	/** A test's own call: the player rejects the terms of service */
	public void rejectTermsOfService()
	{
		mTermsRejected = true;
	}

	public boolean userRejectedTermsOfService(Runnable continuation)
	{
		return mTermsRejected;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer)
	{
		mObserver = observer;
	}

	public void loadAchievements(Runnable continuation)
	{
		mAchievementsLoaded = true;
	}

	public Achievement getAchievement(String awardIdentifier)
	{
		if (!mAchievementsLoaded)
			throw new IllegalStateException("achievements are not loaded");
		return new Achievement(new Award(awardIdentifier));
	}

	public void incrementAward(String awardIdentifier, boolean showToast, boolean submitNow)
	{
		Integer count = awards.get(awardIdentifier);
		awards.put(awardIdentifier, (count == null ? 0 : count) + 1);
	}

	public void onGamePlayEnded(Score score, Boolean showResult)
	{
		submitted.add(score);
		if (mObserver != null)
			mObserver.onScoreSubmit(OnScoreSubmitObserver.STATUS_SUCCESS_SCORE, null);
	}
}
