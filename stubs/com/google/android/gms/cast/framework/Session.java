package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Google Cast SDK's Session: a connection to a receiver, connecting, connected
 * or ended.
 */
public abstract class Session {
    static final int CONNECTING = 0;
    static final int CONNECTED = 1;
    static final int ENDED = 2;

    int state = CONNECTING;

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }
}
