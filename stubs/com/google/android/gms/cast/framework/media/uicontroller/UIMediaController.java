/*
 * Unlike the Cast SDK's UIMediaController, which redraws progress bars, seek bars and position
 * text on a recurring progress timer, every binding here is redrawn only on a status report or
 * when a session starts, resumes or ends. Between reports, a playing stream's position views
 * therefore stand still.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's UIMediaController: keeps bound views in step with the
 * RemoteMediaClient of the current CastSession (redrawn on each status report, and when a session
 * starts or ends) and sends their clicks and seeks to it. The post listener hears each report
 * after the views are redrawn.
 */
public class UIMediaController {

    private interface Binding {
        void update();
    }

    private final SessionManager sessionManager;
    private final SessionManagerListener<CastSession> sessionListener = new SessionWatcher();
    private final RemoteMediaClient.Listener clientListener = new ClientWatcher();
    private final List<Binding> bindings = new ArrayList<>();
    private RemoteMediaClient client;
    private RemoteMediaClient.Listener postListener;

    public UIMediaController(Activity activity) {
        sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null && session.isConnected()) attach(session.getRemoteMediaClient());
    }

    public void setPostRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        postListener = listener;
    }

    public void dispose() {
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        attach(null);
        bindings.clear();
    }

    public void bindViewVisibilityToMediaSession(final View view, final int invisibleState) {
        bind(() -> view.setVisibility(hasMediaSession() ? View.VISIBLE : invisibleState));
    }

    /** Shows the current media's metadata value for key; left as it is with no media. */
    public void bindTextViewToMetadataOfCurrentItem(final TextView view, final String key) {
        bind(() -> {
            MediaInfo info = client == null ? null : client.getMediaInfo();
            if (info != null && info.getMetadata() != null) {
                view.setText(info.getMetadata().getString(key));
            }
        });
    }

    /**
     * The bar's max and progress are set only on refresh, so it does not advance by itself during
     * playback as the Cast SDK's progress bar does.
     */
    public void bindProgressBar(final ProgressBar bar) {
        bind(() -> {
            bar.setMax((int) duration());
            bar.setProgress((int) position());
        });
    }

    /** Seeks to where the user lets go. */
    public void bindSeekBar(final SeekBar bar) {
        final boolean[] tracking = new boolean[1];
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking[0] = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking[0] = false;
                if (client != null) client.seek(seekBar.getProgress());
            }
        });
        bind(() -> {
            if (!tracking[0]) {
                bar.setMax((int) duration());
                bar.setProgress((int) position());
            }
        });
    }

    /** Views here are redrawn on status reports only, so updateWhileSeeking changes nothing. */
    public void bindTextViewToStreamPosition(final TextView view, boolean updateWhileSeeking) {
        bind(() -> view.setText(DateUtils.formatElapsedTime(position() / 1000)));
    }

    public void bindTextViewToStreamDuration(final TextView view) {
        bind(() -> view.setText(DateUtils.formatElapsedTime(duration() / 1000)));
    }

    /**
     * Shows pauseDrawable while playing or buffering, else playDrawable; a click toggles
     * playback. The stand-in draws no stop state or loading indicator, so stopDrawable,
     * loadingIndicator and hideWhileLoading change nothing.
     */
    public void bindImageViewToPlayPauseToggle(final ImageView view, final Drawable playDrawable,
            final Drawable pauseDrawable, Drawable stopDrawable, View loadingIndicator,
            boolean hideWhileLoading) {
        view.setOnClickListener(v -> {
            if (client != null) client.togglePlayback();
        });
        bind(() -> {
            int state = playerState();
            view.setImageDrawable(state == MediaStatus.PLAYER_STATE_PLAYING
                    || state == MediaStatus.PLAYER_STATE_BUFFERING ? pauseDrawable : playDrawable);
        });
    }

    public void bindViewToRewind(View view, final long skipStepMs) {
        view.setOnClickListener(v -> {
            if (client != null) client.seek(Math.max(0, position() - skipStepMs));
        });
    }

    public void bindViewToForward(View view, final long skipStepMs) {
        view.setOnClickListener(v -> {
            if (client != null) client.seek(position() + skipStepMs);
        });
    }

    /** The view is selected while the receiver is muted; a click flips mute. */
    public void bindImageViewToMuteToggle(final ImageView view) {
        view.setOnClickListener(v -> {
            if (client != null && client.getMediaStatus() != null) {
                client.setStreamMute(!client.getMediaStatus().isMute());
            }
        });
        bind(() -> {
            MediaStatus status = client == null ? null : client.getMediaStatus();
            view.setSelected(status != null && status.isMute());
        });
    }

    private void bind(Binding binding) {
        bindings.add(binding);
        binding.update();
    }

    private void attach(RemoteMediaClient newClient) {
        if (client != null) client.removeListener(clientListener);
        client = newClient;
        if (client != null) client.addListener(clientListener);
        refresh();
    }

    private void refresh() {
        for (Binding binding : bindings) {
            binding.update();
        }
    }

    private boolean hasMediaSession() {
        return client != null && client.hasMediaSession();
    }

    private int playerState() {
        MediaStatus status = client == null ? null : client.getMediaStatus();
        return status == null ? MediaStatus.PLAYER_STATE_UNKNOWN : status.getPlayerState();
    }

    private long position() {
        return client == null ? 0 : client.getApproximateStreamPosition();
    }

    private long duration() {
        return client == null ? 0 : client.getStreamDuration();
    }

    private final class ClientWatcher implements RemoteMediaClient.Listener {
        @Override
        public void onStatusUpdated() {
            refresh();
            if (postListener != null) postListener.onStatusUpdated();
        }

        @Override
        public void onMetadataUpdated() {
            refresh();
            if (postListener != null) postListener.onMetadataUpdated();
        }

        @Override
        public void onQueueStatusUpdated() {
            refresh();
            if (postListener != null) postListener.onQueueStatusUpdated();
        }

        @Override
        public void onPreloadStatusUpdated() {
            refresh();
            if (postListener != null) postListener.onPreloadStatusUpdated();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            if (postListener != null) postListener.onSendingRemoteMediaRequest();
        }

        @Override
        public void onAdBreakStatusUpdated() {
            if (postListener != null) postListener.onAdBreakStatusUpdated();
        }
    }

    private final class SessionWatcher implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            attach(session.getRemoteMediaClient());
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            attach(null);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            attach(session.getRemoteMediaClient());
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }
}
