/*
 * Stand-in for Google Play games services' achievements (games service, not served):
 * unlocks and increments are kept in memory, per achievement id.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements
{
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public final Set<String> unlocked = new HashSet<String>();
	public final Map<String, Integer> steps = new HashMap<String, Integer>();

	public void unlock(GoogleApiClient client, String id)
	{
		unlocked.add(id);
	}

	public void increment(GoogleApiClient client, String id, int numSteps)
	{
		Integer done = steps.get(id);
		steps.put(id, (done == null ? 0 : done) + numSteps);
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}
}
