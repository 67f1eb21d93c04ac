package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ReceiverDevice;
import com.google.android.gms.cast.ReceiverNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's CastContext: the app-wide entry to Cast. It watches the
 * media router: selecting a receiver's route starts a session with that receiver, unselecting it
 * ends the session (stopping the receiver). The cast state is NO_DEVICES_AVAILABLE when the
 * network has no receivers, else NOT_CONNECTED, CONNECTING or CONNECTED.
 */
public class CastContext {
    private static CastContext instance;

    private final Context context;
    private final ReceiverNetwork network;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState;

    private CastContext(Context context) {
        this.context = context;
        MediaRouter router = MediaRouter.getInstance(context);
        network = ReceiverNetwork.current();
        castState = network.getDevices().isEmpty()
                ? CastState.NO_DEVICES_AVAILABLE : CastState.NOT_CONNECTED;
        sessionManager = new SessionManager(this, router);
        router.addCallback(MediaRouteSelector.EMPTY, new RouteWatcher(),
                MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);
    }

    /** One per application; a new application (as in each Robolectric test) gets a new one. */
    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new CastContext(application);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int state) {
        if (state == castState) return;
        castState = state;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }

    private final class RouteWatcher extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            ReceiverDevice device = network.find(route.getId());
            if (device != null) sessionManager.startSession(device);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            CastSession session = sessionManager.getCurrentCastSession();
            if (session != null && session.getDevice().getId().equals(route.getId())) {
                sessionManager.endCurrentSession(true);
            }
        }
    }
}
