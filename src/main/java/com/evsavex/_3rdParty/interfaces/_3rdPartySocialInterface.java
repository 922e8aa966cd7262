package com.evsavex._3rdParty.interfaces;

/**
 * Social calls of a store module: sign-in, achievements and leaderboards.
 * Each returns true if the request was launched.
 */
public interface _3rdPartySocialInterface {
	public boolean connect();
	public boolean disconnect();
	public boolean isConnected();
	public boolean isSignedOut();
	public boolean loadAchievements();
	public boolean postAchievement(String achievementID, boolean event);
	public boolean postScore(String leaderboardID, int score);
	public boolean showAchievements();
	public boolean showDashboard();
	public boolean showLeaderboards();
}
