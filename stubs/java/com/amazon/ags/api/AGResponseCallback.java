/*
 * Stand-in for Amazon GameCircle's AGResponseCallback (games service, not served): receives a request's answer.
 */
package com.amazon.ags.api;

public interface AGResponseCallback<T>
{
	void onComplete(T result);
}
