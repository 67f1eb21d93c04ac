/*
 * Keeps a foreground notification in step with media playing on a Cast receiver, and carries out
 * the notification's stop, play/pause, next and previous buttons. Session callbacks attach the
 * remote media client listener when a session starts or resumes. They remove the notification when
 * a session ends, fails to start or resume, or is suspended. Status callbacks record the player
 * state and show the notification on a state change while it is hidden and a media session exists;
 * later changes refresh its icons, title, thumbnail and skip buttons. The views and builder are
 * created by showNotification and reused by updateNotification, so the notificationShown flag
 * guards every refresh. Button taps return as start intents whose action picks the command in
 * onStartCommand.
 */
package com.garnevan.videocast.cast;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.cast.controls.ControlActivity;
import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import javax.inject.Inject;

public class CastService extends Service {

    /**
     * Created in showNotification and reused by each refresh, which reposts it under the same id;
     * it stays null until the first show, so nothing may touch it while notificationShown is
     * false.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Collapsed layout, which gets click handlers only for the root, play/pause and close; the
     * skip buttons are wired and greyed only on bigNotificationView.
     */
    private RemoteViews normalNotificationView;
    private RemoteViews bigNotificationView;

    private MediaRouter mediaRouter;

    private CastContext castContext;

    private Bitmap defaultThumbnail;

    /**
     * True from showNotification until hideNotification; updateNotification does nothing while it
     * is false, because the views and builder above may not exist yet.
     */
    private boolean notificationShown = false;

    /**
     * The listener objects are kept in fields so that onDestroy can remove exactly the instances
     * that were registered.
     */
    private final RemoteMediaClient.Listener mediaClientListener = new MediaClientListener();
    private final SessionManagerListener<CastSession> sessionListener = new SessionListener();
    private final MediaRouteCallback routeCallback = new MediaRouteCallback();
    private final CastStateListener castStateHandler = new CastStateHandler();

    /**
     * Last player state seen in onStatusUpdated. It starts as unknown, so the first real status
     * counts as a change. It drives both the play/pause icon and the command that togglePlayback
     * sends.
     */
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    private EventBus eventBus = EventBus.getDefault();

    @Inject
    AppPreferences settings;
    @Inject
    CastManager castManager;

    /**
     * Returns null, so clients cannot bind; the service is driven by start intents such as the
     * ones the notification buttons send.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Lets onVideoThumbUpdated receive posted VideoItem events until onDestroy unregisters the
        // service.
        eventBus.register(this);
        // Fills the injected settings and cast manager fields; both are used by the listeners
        // registered below, so this must run before them.
        VideoCastApp.getComponent().inject(this);

        castContext = CastContext.getSharedInstance(this);
        // The listener is registered for CastSession.class, which is what makes the casts in
        // SessionListener's forwarding methods hold.
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        castContext.addCastStateListener(castStateHandler);

        mediaRouter = MediaRouter.getInstance(this);
        // An empty selector with unfiltered events delivers route changes without filtering them
        // by route category.
        mediaRouter.addCallback(MediaRouteSelector.EMPTY, routeCallback,
                MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);

        // Fallback image, shown until a thumbnail for the current video is known and whenever that
        // video has none.
        defaultThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_video_icon_24);
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        // The media listener was added to the client that was current when a session started or
        // resumed; it is removed from whichever client is current now, if there is one.
        RemoteMediaClient client = AppUtils.getRemoteMediaClient();
        if (client != null) {
            client.removeListener(mediaClientListener);
        }

        mediaRouter.removeCallback(routeCallback);
        castContext.removeCastStateListener(castStateHandler);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a null action or an unknown action is ignored. The action strings must
        // match the ones set in showNotification, and "start_cast_service" only brings the service
        // up.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "stop":
                        stopCasting();
                        break;
                    case "toggle_playback":
                        togglePlayback();
                        break;
                    case "next":
                        playNext();
                        break;
                    case "previous":
                        playPrevious();
                        break;
                    case "start_cast_service":
                        break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * EventBus delivers every posted VideoItem here. Only a thumbnail for the video now being cast
     * triggers a refresh, which replaces the default icon with it.
     */
    @Subscribe
    public void onVideoThumbUpdated(VideoItem video) {
        if (castManager.isCurrentVideo(video)) {
            updateNotification();
        }
    }

    /**
     * Reacts to playback changes on the receiver. It is attached by addMediaListener on each
     * session start or resume and detached in onDestroy.
     */
    private final class MediaClientListener implements RemoteMediaClient.Listener {

        @Override
        public void onAdBreakStatusUpdated() {
            Log.v("CAST_SERVICE", "onAdBreakStatusUpdated");
        }

        @Override
        public void onMetadataUpdated() {
            Log.v("CAST_SERVICE", "onMetadataUpdated");

            RemoteMediaClient client = AppUtils.getRemoteMediaClient();
            if (client != null) {
                // The notification is meant to exist only while the receiver has a media session,
                // so losing the session removes it and having one refreshes it.
                if (client.hasMediaSession()) {
                    updateNotification();
                } else {
                    hideNotification();
                }
            }
        }

        @Override
        public void onPreloadStatusUpdated() {
            Log.v("CAST_SERVICE", "onPreloadStatusUpdated");
        }

        @Override
        public void onQueueStatusUpdated() {
            // A queue change can move the current index, so the grey or white state of the skip
            // buttons has to be recomputed.
            updateNotification();
            Log.v("CAST_SERVICE", "onQueueStatusUpdated");
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            Log.v("CAST_SERVICE", "onSendingRemoteMediaRequest");
        }

        @Override
        public void onStatusUpdated() {
            RemoteMediaClient client = AppUtils.getRemoteMediaClient();
            if (client != null) {
                MediaStatus mediaStatus = client.getMediaStatus();
                // Only a change of player state does anything. For example, repeated PLAYING
                // updates are dropped, while a change from PAUSED to PLAYING swaps the toggle icon
                // to pause.
                if (mediaStatus != null && playerState != mediaStatus.getPlayerState()) {
                    playerState = mediaStatus.getPlayerState();
                    if (notificationShown) {
                        updateNotification();
                    } else {
                        // When the notification is hidden and a media session exists, it is first
                        // built with an empty title and the default image, then filled in straight
                        // away with the title, thumbnail and icons.
                        if (client.hasMediaSession()) {
                            showNotification();
                            updateNotification();
                        }
                    }
                    Log.v("CAST_SERVICE", "onStatusUpdated: " + playerState);
                }
            }
        }
    }

    /**
     * Each handle method receives the session already cast to CastSession. Start, resume, end,
     * failure and suspension lead to real work; the starting, ending and resuming handlers are
     * empty.
     */
    private final class SessionListener implements SessionManagerListener{

        @Override
        public void onSessionEnded(Session session, int error) {
            handleSessionEnded((CastSession) session, error);
        }

        @Override
        public void onSessionEnding(Session session) {
            handleSessionEnding((CastSession) session);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            handleSessionResumeFailed((CastSession) session, error);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            handleSessionResumed((CastSession) session, wasSuspended);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            handleSessionResuming((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            handleSessionStartFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            handleSessionStarted((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStarting(Session session) {
            handleSessionStarting((CastSession) session);
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            handleSessionSuspended((CastSession) session, reason);
        }

        public void handleSessionStarting(CastSession session) {
        }

        /**
         * Ended, failed and suspended sessions all remove the notification; hideNotification does
         * nothing when none is shown, so overlapping callbacks cause no harm.
         */
        public void handleSessionEnded(CastSession session, int error) {
            hideNotification();
        }

        public void handleSessionStarted(CastSession session, String sessionId) {
            // Attaches the media listener to the client that is current for the new session;
            // without it no status or queue update would reach the notification.
            addMediaListener();
        }

        public void handleSessionResumed(CastSession session, boolean wasSuspended) {
            addMediaListener();
        }

        public void handleSessionEnding(CastSession session) {
        }

        public void handleSessionStartFailed(CastSession session, int error) {
            hideNotification();
        }

        public void handleSessionResuming(CastSession session, String sessionId) {
        }

        public void handleSessionResumeFailed(CastSession session, int error) {
            hideNotification();
        }

        public void handleSessionSuspended(CastSession session, int reason) {
            hideNotification();
        }
    }

    private final class CastStateHandler implements CastStateListener {

        @Override
        public void onCastStateChanged(int castState) {
        }
    }

    private final class MediaRouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        }
    }

    /**
     * Skips forward unless the current item is last, measured against the app's own queue size in
     * castManager. For example, with 4 items and the current one at index 3, the tap is ignored.
     */
    private void playNext() {
        RemoteMediaClient client = AppUtils.getRemoteMediaClient();
        if (client != null) {
            MediaStatus mediaStatus = client.getMediaStatus();
            int itemId = mediaStatus.getCurrentItemId();
            int itemIndex = mediaStatus.getIndexById(itemId);
            if (itemIndex != castManager.getQueueSize() - 1) {
                client.queueNext(null);
            }
        }
    }

    /**
     * Index 0 has no earlier item, so a tap on previous is ignored there; at any other index the
     * receiver is asked to go back one item.
     */
    private void playPrevious() {
        RemoteMediaClient client = AppUtils.getRemoteMediaClient();
        if (client != null) {
            MediaStatus mediaStatus = client.getMediaStatus();
            int itemId = mediaStatus.getCurrentItemId();
            int itemIndex = mediaStatus.getIndexById(itemId);
            if (itemIndex != 0) {
                client.queuePrev(null);
            }
        }
    }

    /**
     * Uses the cached playerState rather than asking the client. In any state other than playing
     * or paused, such as buffering or idle, the tap does nothing.
     */
    private synchronized void togglePlayback() {
        RemoteMediaClient client = AppUtils.getRemoteMediaClient();
        if (client != null) {
            switch (playerState) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    client.pause();
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    client.play();
                    break;
            }
        }
    }

    /**
     * Builds both layouts from scratch, wires each button to a service intent that carries its
     * action, and moves the service to the foreground with notification id 101.
     */
    private void showNotification() {

        Log.v("CAST_SERVICE", "showed notification");

        Intent toggleIntent = new Intent(this, CastService.class);
        toggleIntent.setAction("toggle_playback");
        // All four service intents use request code 0; they still yield distinct PendingIntents
        // because their actions differ, and the action is part of intent matching.
        PendingIntent togglePendingIntent = PendingIntent.getService(this, 0, toggleIntent, 0);

        Intent closeIntent = new Intent(this, CastService.class);
        closeIntent.setAction("stop");
        PendingIntent closePendingIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        Intent nextIntent = new Intent(this, CastService.class);
        nextIntent.setAction("next");
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent previousIntent = new Intent(this, CastService.class);
        previousIntent.setAction("previous");
        PendingIntent previousPendingIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent openActivityIntent = new Intent(this, ControlActivity.class);
        openActivityIntent.setAction("open_activity");
        // Tapping the body of either layout opens ControlActivity rather than sending a command to
        // this service.
        PendingIntent openActivityPendingIntent = PendingIntent.getActivity(this, 2, openActivityIntent, 0);

        notificationBuilder = new NotificationCompat.Builder(this);
        bigNotificationView = new RemoteViews(getPackageName(), R.layout.notification_big);

        bigNotificationView.setOnClickPendingIntent(R.id.nt_big_view_root_view, openActivityPendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.nt_big_view_toggle_playback, togglePendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.nt_big_view_close_notification, closePendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.nt_big_view_next, nextPendingIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.nt_big_view_previous, previousPendingIntent);

        // The title starts empty; updateNotification fills it from the receiver's media metadata.
        bigNotificationView.setTextViewText(R.id.nt_big_view_video_name, "");

        normalNotificationView = new RemoteViews(getPackageName(), R.layout.notification);

        normalNotificationView.setOnClickPendingIntent(R.id.nt_normal_view_root_view, openActivityPendingIntent);
        normalNotificationView.setOnClickPendingIntent(R.id.nt_normal_view_toggle_playback, togglePendingIntent);
        normalNotificationView.setOnClickPendingIntent(R.id.nt_normal_view_close_notification, closePendingIntent);
        normalNotificationView.setTextViewText(R.id.nt_normal_view_video_name, "");

        bigNotificationView.setImageViewBitmap(R.id.nt_big_view_video_icon, defaultThumbnail);
        normalNotificationView.setImageViewBitmap(R.id.nt_normal_view_video_icon, defaultThumbnail);

        // The collapsed layout replaces the standard content, and the big layout is used when the
        // notification is expanded.
        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setCustomContentView(normalNotificationView)
                .setCustomBigContentView(bigNotificationView)
                .setPriority(Notification.PRIORITY_MAX);

        // Uses the same id, 101, as updateNotification, so each refresh replaces this notification
        // instead of adding a second one.
        startForeground(101, notificationBuilder.build());

        notificationShown = true;
    }

    private void hideNotification() {
        // The flag makes repeated calls harmless. That matters because session callbacks, metadata
        // callbacks, updateNotification and stopCasting can all call this.
        if (notificationShown) {
            Log.v("CAST_SERVICE", "closed notification");
            // Passing true also removes the notification; the service itself keeps running and
            // keeps its listeners.
            stopForeground(true);
            notificationShown = false;
        }
    }

    private void stopCasting() {
        SessionManager sessionManager = CastContext.getSharedInstance(CastService.this).getSessionManager();
        // Passing true also asks the receiver to stop casting. The notification is then hidden at
        // once, without waiting for the session-ended callback, which will find the flag already
        // cleared.
        sessionManager.endCurrentSession(true);
        hideNotification();
    }

    private void updateNotification() {

        if (notificationShown) {
            // Only playing, buffering and paused keep the notification. Idle, loading or unknown
            // states take the default branch and remove it, so the code below runs only for those
            // three states.
            switch (playerState) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    bigNotificationView.setImageViewResource(R.id.nt_big_view_toggle_playback,
                            R.drawable.ic_pause_40dp);
                    normalNotificationView.setImageViewResource(R.id.nt_normal_view_toggle_playback,
                            R.drawable.ic_pause_40dp);
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    bigNotificationView.setImageViewResource(R.id.nt_big_view_toggle_playback,
                            R.drawable.ic_play_36dp);
                    normalNotificationView.setImageViewResource(R.id.nt_normal_view_toggle_playback,
                            R.drawable.ic_play_36dp);
                    break;
                default:
                    hideNotification();
                    return;
            }

            // Without a client, media info or media status nothing is reposted. Any icon already
            // set on the views then shows only at the next refresh that reaches startForeground.
            RemoteMediaClient client = AppUtils.getRemoteMediaClient();
            if (client != null) {
                MediaInfo mediaInfo = client.getMediaInfo();
                if (mediaInfo != null) {
                    MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                    if (mediaMetadata != null) {
                        String videoTitle = mediaMetadata
                                .getString(MediaMetadata.KEY_TITLE);
                        bigNotificationView.setTextViewText(R.id.nt_big_view_video_name, videoTitle);
                        normalNotificationView.setTextViewText(R.id.nt_normal_view_video_name, videoTitle);
                        notificationBuilder.setTicker(videoTitle);
                    }
                    // The thumbnail comes from the app's current video rather than from the
                    // receiver's metadata, and falls back to the default bitmap when there is
                    // none.
                    VideoItem currentVideo = castManager.getCurrentVideo();
                    Bitmap videoIcon;
                    if (currentVideo != null && currentVideo.getThumbnail() != null) {
                        videoIcon = currentVideo.getThumbnail();
                    } else {
                        videoIcon = defaultThumbnail;
                    }

                    bigNotificationView.setImageViewBitmap(R.id.nt_big_view_video_icon, videoIcon);
                    normalNotificationView.setImageViewBitmap(R.id.nt_normal_view_video_icon, videoIcon);

                    MediaStatus mediaStatus = client.getMediaStatus();
                    if (mediaStatus != null) {

                        int itemCount = mediaStatus.getQueueItemCount();
                        Log.v("CAST_SERVICE", "item count: " + itemCount);
                        int itemId = mediaStatus.getCurrentItemId();
                        Log.v("CAST_SERVICE", "current item id: " + itemId);
                        int itemIndex = mediaStatus.getIndexById(itemId);
                        Log.v("CAST_SERVICE", "current item index: " + itemIndex);

                        // Grey out the skip buttons at either end of the queue
                        bigNotificationView.setImageViewResource(R.id.nt_big_view_previous,
                                (itemIndex == 0) ?
                                        R.drawable.ic_skip_previous_grey_40dp :
                                        R.drawable.ic_skip_previous_white_40dp);

                        // For example, with 3 items and the current one at index 2, next turns
                        // grey and previous stays white; with a single item, both turn grey.
                        bigNotificationView.setImageViewResource(R.id.nt_big_view_next,
                                (itemIndex == itemCount - 1) ?
                                        R.drawable.ic_skip_next_grey_40dp :
                                        R.drawable.ic_skip_next_white_40dp);

                        // Reposting under the same id is what makes the changes to the RemoteViews
                        // and the ticker visible.
                        startForeground(101, notificationBuilder.build());
                    }
                }
            }
        }
    }

    /**
     * Called on each session start or resume; if no client is available at that moment, no media
     * events arrive until the next session callback.
     */
    private void addMediaListener() {
        RemoteMediaClient client = AppUtils.getRemoteMediaClient();
        if (client != null) {
            client.addListener(mediaClientListener);
        }
    }
}
