/*
 * Stand-in for Google's licensing library's StrictPolicy (Google Play's licence server, not served):
 * only the server's own answer counts, nothing is cached.
 */
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy
{
}
