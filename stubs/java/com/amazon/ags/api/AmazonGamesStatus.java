/*
 * Stand-in for Amazon GameCircle's AmazonGamesStatus (games service, not served).
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus
{
	SERVICE_NOT_READY
}
