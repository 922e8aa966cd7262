/*
 * Stand-in for the OUYA console SDK's OuyaResponseListener (billing service, not served): the answer to a request.
 */
package tv.ouya.console.api;

import android.os.Bundle;

public interface OuyaResponseListener<T>
{
	void onSuccess(T result);
	void onFailure(int errorCode, String errorMessage, Bundle optionalData);
	void onCancel();
}
