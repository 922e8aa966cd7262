/*
 * Stand-in for the OUYA console SDK's CancelIgnoringOuyaResponseListener (billing service, not served).
 */
package tv.ouya.console.api;

public abstract class CancelIgnoringOuyaResponseListener<T> implements OuyaResponseListener<T>
{
	@Override
	public void onCancel()
	{
	}
}
