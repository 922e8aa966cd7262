/*
 * Sends a DRM request to other components as an implicit broadcast that carries the request's JSON
 * text.
 */
package com.lorrivia.host.drm;

import android.content.Context;
import android.content.Intent;

class BroadcastHelper {
    public static final String TAG = BroadcastHelper.class.getSimpleName();

    public BroadcastHelper() {
        super();
    }

	public static void sendDrmBroadcast(Context context, DRMRequest request) {
		Intent intent = new Intent();
		// The request travels as its toString JSON text under the "Request" extra, not as an
		// object.
		intent.putExtra("Request", request.toString());
		intent.setAction("com.lorrivia.xgen.drm.TRIGGER_REQUEST");
		context.sendBroadcast(intent);

		Logger.debug(TAG + ": sendDrmBroadcast: " + request.toString());
	}
}
