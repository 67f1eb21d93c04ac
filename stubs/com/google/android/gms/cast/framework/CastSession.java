package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.ReceiverDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Stand-in for the Google Cast SDK's CastSession: a session with one receiver of the stand-in
 * network; its RemoteMediaClient exists once the session is connected.
 */
public class CastSession extends Session {
    private final ReceiverDevice device;
    private RemoteMediaClient remoteMediaClient;

    CastSession(ReceiverDevice device) {
        this.device = device;
    }

    /** Null until the session is connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    ReceiverDevice getDevice() {
        return device;
    }

    void connect() {
        state = CONNECTED;
        remoteMediaClient = new RemoteMediaClient(device);
    }

    /** The receiver keeps playing unless stopCasting. */
    void end(boolean stopCasting) {
        state = ENDED;
        device.disconnect();
        if (stopCasting) device.stop();
    }
}
