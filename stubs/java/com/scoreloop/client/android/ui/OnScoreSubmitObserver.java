/*
 * Stand-in for Scoreloop's OnScoreSubmitObserver (leaderboard and achievement service, not served):
 * told when a submitted score was taken.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver
{
	int STATUS_SUCCESS_SCORE = 1;

	void onScoreSubmit(int status, Exception error);
}
