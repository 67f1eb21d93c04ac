package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast SDK's CastStateListener: told each new {@link CastState}.
 */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
