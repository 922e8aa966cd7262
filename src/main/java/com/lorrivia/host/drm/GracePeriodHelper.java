/*
 * Tracks a grace-period deadline in the app's default shared preferences, stored in milliseconds
 * under one key, with -1 meaning unset. isGracePeriodValid compares a server time from a response
 * against that deadline and stores a new deadline on first use. resetCachedGraceTime clears the
 * deadline so the next check starts over.
 */
package com.lorrivia.host.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GracePeriodHelper {
    public static final String TAG = GracePeriodHelper.class.getSimpleName();

    private static final String KEY_PASSED_GRACE_PERIOD = "PassedGracePeriod";
    private static final String KEY_SERVER_TIME_MILLIS = "ServerTimeMillis";

    protected static long getCachedGraceTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when no deadline has been stored yet or after a reset.
        long graceTime = pref.getLong(KEY_PASSED_GRACE_PERIOD, -1);
        Logger.debug(TAG + ": getCachedGraceTime: graceTime= " + graceTime);
        return graceTime;
    }

    protected static boolean isGracePeriodValid(Context context, SDKResponse sdkResponse) {
        long allowedGracePeriod = 0L;
        Logger.debug(TAG + ": isGracePeriodValie: allowedGracePeriod= " + allowedGracePeriod);
        // Returns false unless a positive allowance is set and the response map carries a
        // ServerTimeMillis entry.
        if (allowedGracePeriod <= 0
                || sdkResponse.getResponseMap() == null || sdkResponse.getResponseMap().size() == 0
                || !sdkResponse.getResponseMap().containsKey(KEY_SERVER_TIME_MILLIS)
                ) {
            Logger.debug(TAG + ": isGracePeriodValie return INVALID: allowedGracePeriod<=0 "
                    + "|| sdkResponse.getResponseMap()==null || sdkResponse.getResponseMap().size()==0 "
                    + "|| !sdkResponse.getResponseMap().containsKey(KEY_SERVER_TIME_MILLIS)"
            );
            return false;
        }

        try {
            // A non-numeric server time throws NumberFormatException, which is caught below, so
            // the result is false.
            long serverTimeMillis = Long.parseLong(sdkResponse.getResponseMap().get(KEY_SERVER_TIME_MILLIS));
            long graceTime = getCachedGraceTime(context);
            Logger.debug(TAG + ": isGracePeriodValie: serverTimeMillis= " + serverTimeMillis + ", graceTime= " + graceTime);
            boolean valid = false;
            // With no cached deadline, the deadline becomes serverTime plus the allowance and this
            // check passes. Otherwise it passes only while the deadline is ahead, e.g. deadline
            // 5000 and server time 4200 give diff 800, which is valid.
            if (graceTime < 0) {
                setCachedGraceTime(context, serverTimeMillis + allowedGracePeriod);
                valid = true;
            } else {
                long diff = graceTime - serverTimeMillis;
                Logger.debug(TAG + ": isGracePeriodValie: diff = serverTimeMillis - graceTime = " + diff);
                valid = diff > 0;
            }

            return valid;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return false;
    }

    protected static void resetCachedGraceTime(Context context) {
        Logger.debug(TAG + ": resetCachedGraceTime");
        setCachedGraceTime(context, -1L);
    }

    protected static void setCachedGraceTime(Context context, long graceTime) {
        Logger.debug(TAG + ": setCachedGraceTime: value= " + graceTime);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the value is stored before the next read.
        pref.edit().putLong(KEY_PASSED_GRACE_PERIOD, graceTime).commit();
    }
}
