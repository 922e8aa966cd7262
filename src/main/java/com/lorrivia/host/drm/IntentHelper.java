package com.lorrivia.host.drm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class IntentHelper {
    public static final String TAG = IntentHelper.class.getSimpleName();

    public static Intent getActionViewIntent(Context context, String uri) {
        Logger.debug(TAG + ": getActionViewIntent: " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this intent be started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    public static Intent getActionViewIntent(String uri) {
        Logger.debug(TAG + ": getActionViewIntent: " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        Logger.debug(TAG + ": getLaunchIntentForPackage: " + packageName);
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);

        // Null when the package is missing or has no launcher activity, and null is returned to
        // the caller as is. setFlags replaces whatever flags the package manager set.
        if (intent != null)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void startActionViewIntent(Context context, String uri) {
        Logger.debug(TAG + ": startActionViewIntent: " + uri);
        // Any failure, such as no app handling the URI, is only logged, so the caller gets no
        // signal.
        try {
            Intent intent = getActionViewIntent(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
