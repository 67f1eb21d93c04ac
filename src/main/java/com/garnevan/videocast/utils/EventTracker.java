package com.garnevan.videocast.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage analytics. There is no analytics service here, so each event is only logged.
 */
public final class EventTracker {
    private static final String TAG = "EventTracker";

    private EventTracker() {
    }

    public static void sendEvent(Context context, String category, String action) {
        Log.i(TAG, category + ": " + action);
    }
}
