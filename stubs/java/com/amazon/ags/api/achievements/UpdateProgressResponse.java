/*
 * Stand-in for Amazon GameCircle's UpdateProgressResponse (games service, not served).
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponse;

public class UpdateProgressResponse extends AGResponse
{
}
