/*
 * Stand-in for Google's licensing library's LicenseCheckerCallback (Google Play's licence server, not served):
 * the answer to a licence check.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void dontAllow(int reason);
}
