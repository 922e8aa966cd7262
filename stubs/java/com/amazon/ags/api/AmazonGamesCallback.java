/*
 * Stand-in for Amazon GameCircle's AmazonGamesCallback (games service, not served).
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
	void onServiceReady(AmazonGamesClient amazonGamesClient);
	void onServiceNotReady(AmazonGamesStatus reason);
}
