/*
 * Stand-in for Amazon GameCircle's AGResponseHandle (games service, not served): the answer of a request,
 * handed to the callback that is set on it.
 */
package com.amazon.ags.api;

public class AGResponseHandle<T>
{
	private final T mResponse;

	public AGResponseHandle(T response)
	{
		mResponse = response;
	}

	public void setCallback(AGResponseCallback<T> callback)
	{
		callback.onComplete(mResponse);
	}
}
