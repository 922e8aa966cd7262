/*
 * Stand-in for Google's licensing library's Policy (Google Play's licence server, not served):
 * how the checker treats the server's answers.
 */
package com.google.android.vending.licensing;

public interface Policy
{
	int NOT_LICENSED = 0x0231;
}
