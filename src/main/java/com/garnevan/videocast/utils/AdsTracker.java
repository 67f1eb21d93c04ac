package com.garnevan.videocast.utils;

import android.util.Log;

/**
 * Ad analytics. There is no analytics service here, so each event is only logged.
 */
public final class AdsTracker {
    private static final String TAG = "AdsTracker";

    private AdsTracker() {
    }

    public static void sendAdsEvent(String name) {
        Log.i(TAG, name);
    }
}
