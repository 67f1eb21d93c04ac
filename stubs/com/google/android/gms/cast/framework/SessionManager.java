package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ReceiverDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's SessionManager: holds the one current CastSession. A session
 * starts when a receiver's route is selected ({@link CastContext} watches the router) and reports
 * starting, then started (or start failed, for an offline receiver, which also puts the router
 * back on its default route); ending reports ending, then ended. Every report is posted to the
 * main thread, and {@link CastState} follows along.
 */
public class SessionManager {
    /** Reported with onSessionStartFailed when an offline receiver does not answer. */
    static final int ERROR_TIMEOUT = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CastContext castContext;
    private final MediaRouter router;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession session;
    private int sessionCount;

    private interface Report {
        void send(SessionManagerListener<CastSession> listener);
    }

    SessionManager(CastContext castContext, MediaRouter router) {
        this.castContext = castContext;
        this.router = router;
    }

    /** Every session here is a CastSession, so sessionClass filters nothing. */
    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(
            SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** The session being started or connected; null once it is ending. */
    public CastSession getCurrentCastSession() {
        return session;
    }

    public void endCurrentSession(final boolean stopCasting) {
        final CastSession ending = session;
        if (ending == null) return;
        session = null;
        handler.post(() -> {
            report(listener -> listener.onSessionEnding(ending));
            ending.end(stopCasting);
            if (session == null) castContext.setCastState(CastState.NOT_CONNECTED);
            report(listener -> listener.onSessionEnded(ending, 0));
            leaveRoute(ending);
        });
    }

    void startSession(final ReceiverDevice device) {
        final CastSession starting = new CastSession(device);
        session = starting;
        handler.post(() -> {
            castContext.setCastState(CastState.CONNECTING);
            report(listener -> listener.onSessionStarting(starting));
        });
        handler.post(() -> {
            if (session != starting) return;
            if (device.isOffline()) {
                session = null;
                starting.state = Session.ENDED;
                castContext.setCastState(CastState.NOT_CONNECTED);
                report(listener -> listener.onSessionStartFailed(starting, ERROR_TIMEOUT));
                leaveRoute(starting);
                return;
            }
            starting.connect();
            castContext.setCastState(CastState.CONNECTED);
            final String sessionId = "session-" + (++sessionCount);
            report(listener -> listener.onSessionStarted(starting, sessionId));
        });
    }

    /** Puts the router back on its default route if it still shows this session's receiver. */
    private void leaveRoute(CastSession old) {
        if (router.getSelectedRoute().getId().equals(old.getDevice().getId())) {
            router.getDefaultRoute().select();
        }
    }

    private void report(Report report) {
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            report.send(listener);
        }
    }
}
