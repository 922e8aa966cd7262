/*
 * Stand-in for Amazon GameCircle's request answers (games service, not served): kept requests answer with no error.
 */
package com.amazon.ags.api;

public class AGResponse
{
	public boolean isError()
	{
		return false;
	}
}
