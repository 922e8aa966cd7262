/*
 * Stand-in for the OUYA console SDK's OuyaController (a device's controller service, not served).
 * It knows no OUYA controller: every device is unknown to it.
 */
package tv.ouya.console.api;

import android.content.Context;

public class OuyaController
{
	public static void init(Context context)
	{
	}

	public static int getPlayerNumByDeviceId(int deviceId)
	{
		return -1;
	}
}
