/*
 * Stand-in for Amazon GameCircle's achievements client (games service, not served):
 * progress is kept in memory per achievement id; the overlay is the GameCircle achievements screen.
 */
package com.amazon.ags.api.achievements;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.amazon.ags.SHOW_ACHIEVEMENTS";

	public final Map<String, Float> progress = new HashMap<String, Float>();
	private final Activity mActivity;

	public AchievementsClient(Activity activity)
	{
		mActivity = activity;
	}

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete)
	{
		progress.put(achievementId, percentComplete);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
	}

	public void showAchievementsOverlay()
	{
		mActivity.startActivity(new Intent(ACTION_SHOW_ACHIEVEMENTS));
	}
}
