/*
 * Stand-in for Amazon GameCircle's SubmitScoreResponse (games service, not served).
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponse;

public class SubmitScoreResponse extends AGResponse
{
}
