/*
 * Stand-in for Amazon GameCircle's AmazonGamesFeature (games service, not served).
 */
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
	Achievements, Leaderboards
}
