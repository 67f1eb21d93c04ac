package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK's CastMediaControlIntent: names the media route control
 * category of Cast receivers, one per receiver app id.
 */
public final class CastMediaControlIntent {
    /** Every stand-in receiver route supports the categories that start with this prefix. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        return CATEGORY_CAST + "/" + applicationId;
    }
}
