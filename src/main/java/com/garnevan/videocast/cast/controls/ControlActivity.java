/*
 * Shows a full-screen remote control for the current Cast session: the position slider, time
 * labels, play/pause and 30-second skip buttons are bound to a UIMediaController, the volume
 * slider drives the selected media route, and a RecyclerView lists the queue with touch gestures.
 * onCreate builds everything in a fixed order: injection, controller, route selector, views,
 * toolbar, queue list, then an optional rewarded ad. onResume adds the session and route listeners
 * and onPause removes them. The activity finishes itself when there is no usable session, when the
 * session ends, or when the remote client loses its media session, and Back first shows a loaded
 * rewarded ad whose close callback then finishes the activity.
 */
package com.garnevan.videocast.cast.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.firebase.crash.FirebaseCrash;
import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.utils.AdsTracker;
import com.garnevan.videocast.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ControlActivity extends AppCompatActivity implements View.OnClickListener, QueueAdapter.OnQueueItemClickListener {
    private static final String TAG = "ControlActivity";

    /**
     * Holds the bindings made in initViews and must be created before initViews runs; onDestroy
     * detaches its listener and disposes it.
     */
    private UIMediaController mediaController;
    private MediaRouter mediaRouter;
    private MediaRouteSelector routeSelector;
    /**
     * Registered in onResume and removed in onPause, so session events only reach this activity
     * while it is in the foreground.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionListener();
    private final RemoteMediaClient.Listener mediaClientListener = new MediaClientListener();
    /**
     * Assigned only in onCreate; every volume read and write in this class goes to this route or,
     * when it is a group, to one of its members.
     */
    private MediaRouter.RouteInfo selectedRoute;
    private final RouteCallback routeCallback = new RouteCallback();

    @Bind(R.id.seek_bar_volume) SeekBar mVolumeSlider;
    @Bind(R.id.tv_title) TextView mTvTitle;
    @Bind(R.id.tv_current_position) TextView mTvCurrentPosition;
    @Bind(R.id.tv_duration) TextView mTvDuration;
    @Bind(R.id.seek_bar_time) SeekBar mPositionSlider;
    @Bind(R.id.img_play_pause_toggle) ImageView mImgPlayPauseToggle;
    @Bind(R.id.img_rewind_30s) ImageView mImgRewind30sButton;
    @Bind(R.id.img_forward_30s) ImageView mImgForward30sButton;
    @Bind(R.id.btn_set_volume_min) ImageView mImgSetVolumeMin;
    @Bind(R.id.btn_set_volume_max) ImageView mImgSetVolumeMax;
    @Bind(R.id.img_video_thumb) ImageView mImgVideoThumb;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;

    private QueueAdapter queueAdapter;

    CastManager castManager;
    /**
     * Checked by canControlVolume together with the route's volume handling; when false the slider
     * is never refreshed from the route.
     */
    private boolean volumeControlEnabled = true;
    /**
     * True while the user drags the volume slider; updateVolumeSlider skips its refresh then, so
     * route callbacks do not move the thumb under the finger.
     */
    private boolean volumeDragging;
    protected AppPreferences settings;

    /**
     * Cleared in onCreate during the one-day window after a rewarded ad; it decides both whether
     * initAds runs and whether onBackPressed shows the ad.
     */
    private boolean adEnabled = true;
    private boolean activityCreated;
    private EventBus eventBus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Applies the custom enter animation pair as the activity opens.
        overridePendingTransition(R.anim.fade_in_scale, R.anim.fade_out_scale);

        // castManager and settings are not assigned anywhere in this class and are first read
        // later in onCreate, so this call must stay ahead of them.
        VideoCastApp.getComponent().inject(this);

        eventBus.register(this);

        SessionManager sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        CastSession session = sessionManager.getCurrentCastSession();
        // finish() does not return from onCreate; the remaining steps still run and the activity
        // closes afterwards, so nothing below may depend on having a session.
        if (session == null) {
            /*
              There is no session to control. Finish this activity
             */
            finish();
        }

        mediaController = new UIMediaController(this);
        // The post listener runs after the controller has handled each client update, so queue
        // refreshes and the finish check in MediaClientListener see the controller's state.
        mediaController.setPostRemoteMediaClientListener(mediaClientListener);

        // Matches only routes able to run the receiver app named by R.string.receiver_app_id;
        // onCreateOptionsMenu hands this selector to the route button.
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.receiver_app_id)))
                .build();
        mediaRouter = MediaRouter.getInstance(this);
        selectedRoute = mediaRouter.getSelectedRoute();

        // The layout must be set before initViews, because view binding looks the views up in it
        // and every later step touches those views.
        setContentView(R.layout.activity_controller);

        initViews();

        // Runs after initViews because it writes into the bound thumbnail and title views.
        updateNowPlaying();

        setupToolbar();

        // Needs settings, so it also depends on the injection step above.
        applyImmersiveMode();

        queueAdapter = new QueueAdapter(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(queueAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The touch callback holds the same adapter as the list, so drag and swipe gestures act on
        // the queue that is displayed.
        QueueTouchCallback touchCallback = new QueueTouchCallback(queueAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // A rewarded ad watched within the last day turns the ad off
        if (settings.isShowRewardedAds()) {
            // Example: a reward stored at t = 1,000 ms keeps ads off while the current time is
            // below 1,000 + 86,400,000 = 86,401,000 ms; after that the ad is loaded again.
            long rewardedTime = settings.getRewardedAdsTime();
            if (System.currentTimeMillis() < rewardedTime + DateUtils.DAY_IN_MILLIS) {
                adEnabled = false;
            }
        }

        if (adEnabled) {
            initAds();
        }

        // Set once onCreate has run every step.
        activityCreated = true;
    }

    private void initViews() {
        // Fills the @Bind fields from the layout set in onCreate; every view access below relies
        // on it.
        ButterKnife.bind(this);

        mPositionSlider.setContentDescription(getString(R.string.cast_seek_bar));
        // The controller keeps the seek bar, position label and duration label in step with the
        // receiver's stream.
        mediaController.bindSeekBar(mPositionSlider);
        mediaController.bindTextViewToStreamPosition(mTvCurrentPosition, true);
        mediaController.bindTextViewToStreamDuration(mTvDuration);
        bindPlayPauseButton();
        bindRewindButton();
        bindForwardButton();

        mImgSetVolumeMin.setOnClickListener(this);
        mImgSetVolumeMax.setOnClickListener(this);
        mVolumeSlider.setOnSeekBarChangeListener(new VolumeSeekListener());
        // Tag 0 tells VolumeSeekListener to send changes to the selected route itself; tags from
        // 100 on would address members of a route group.
        mVolumeSlider.setTag(0);

    }

    private void initAds() {
        // Any exception during ad setup is reported and swallowed, so the control screen still
        // works without an ad.
        try {
            MobileAds.initialize(this, getString(R.string.app_id));

            // The only assignment of rewardedVideoAd; if setup stops before it, the field stays
            // null and Back behaves normally.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    AdsTracker.sendAdsEvent("Ad Loaded");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AdsTracker.sendAdsEvent("Ad Opened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    AdsTracker.sendAdsEvent("Ad Started");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Closing the ad ends the activity, completing the Back press that opened it.
                    finish();
                    AdsTracker.sendAdsEvent("Ad Closed");
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    AdsTracker.sendAdsEvent("Ad watched");
                    // Storing the reward time starts the one-day ad-free window that onCreate
                    // checks.
                    settings.setShowRewardedAds(true);
                    settings.setRewardedAdsTime(System.currentTimeMillis());
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AdsTracker.sendAdsEvent("Ad clicked");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    AdsTracker.sendAdsEvent("Ad Failed To Load");
                }
            });

            // Loading happens in the background; onBackPressed shows the ad only once isLoaded
            // reports true.
            rewardedVideoAd.loadAd(getString(R.string.rewarded_video_ad_for_control_activity_id), new AdRequest.Builder().build());
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaController != null) {
            // The listener is detached before dispose so no status update reaches this activity
            // while it is torn down.
            mediaController.setPostRemoteMediaClientListener(null);
            mediaController.dispose();
        }
        eventBus.unregister(this);
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }

        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar title is hidden because the title comes from the receiver's metadata and
            // is shown in mTvTitle.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    private void updateNowPlaying() {
        updateThumb();
        updateTitle();
    }

    private void updateThumb() {
        // Only the current video's thumbnail is shown; when castManager has no current video the
        // image view keeps whatever it showed before.
        VideoItem currentVideo = castManager.getCurrentVideo();
        if (currentVideo != null) {
            Bitmap bitmap = currentVideo.getThumbnail();

            if (bitmap == null) {
                // Without a bitmap, the default icon is shown at its natural size, centred in the
                // parent; with a bitmap, the view fills the parent.
                RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
                relParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mImgVideoThumb.setLayoutParams(relParam);

                mImgVideoThumb.setImageResource(R.drawable.ic_defaut_video_thumb);
            } else {
                RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mImgVideoThumb.setLayoutParams(relParam);

                mImgVideoThumb.setImageBitmap(bitmap);
            }

            Log.v("CastManager", "update current playing video thumb");
        }
    }

    private void updateTitle() {
        RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
        // The title comes from the receiver's media metadata rather than the local VideoItem, and
        // it stays unchanged when the client, its media session, the media info or the metadata is
        // missing.
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            if (mediaInfo != null) {
                if (mediaInfo.getMetadata() != null) {
                    mTvTitle.setText(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
                }
            }
        }
    }


    private void bindPlayPauseButton() {
        Drawable pauseDrawable = loadDrawable(R.drawable.cast_ic_expanded_controller_pause);
        Drawable playDrawable = loadDrawable(R.drawable.cast_ic_expanded_controller_play);
        // Starts on the play icon; the controller then swaps between play and pause as the remote
        // state changes, with no stop drawable, no loading view and no hiding while loading.
        mImgPlayPauseToggle.setImageDrawable(playDrawable);
        mediaController.bindImageViewToPlayPauseToggle(mImgPlayPauseToggle, playDrawable,
                pauseDrawable, null, null,
                false);
    }

    private void bindRewindButton() {
        mImgRewind30sButton.setImageDrawable(loadDrawable(R.drawable.cast_ic_expanded_controller_rewind30));
        mImgRewind30sButton.setContentDescription(getString(R.string.cast_rewind_30));
        // 30 * 1000 gives a 30,000 ms skip back per press; the forward button below uses the same
        // step.
        mediaController.bindViewToRewind(mImgRewind30sButton, 30 * 1000);
    }

    private void bindForwardButton() {
        mImgForward30sButton.setImageDrawable(loadDrawable(R.drawable.cast_ic_expanded_controller_forward30));
        mImgForward30sButton.setContentDescription(getString(R.string.cast_forward_30));
        mediaController.bindViewToForward(mImgForward30sButton, 30 * 1000);
    }

    private Drawable loadDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    @Override
    protected void onPause() {

        SessionManager sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        // Undoes both registrations made in onResume so no callbacks arrive while paused.
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        mediaRouter.removeCallback(routeCallback);

        super.onPause();
    }

    @Override
    protected void onResume() {
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();

        // The screen stays open for a session that is connected or still connecting, and closes
        // for a missing or idle one.
        if (session == null || (!session.isConnected() && !session.isConnecting())) {
            finish();
        }
        // The empty selector with unfiltered events lets route callbacks arrive for every route,
        // whatever its category, so selectedRoute's volume changes are always reported.
        mediaRouter.addCallback(MediaRouteSelector.EMPTY, routeCallback,
                MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);
        // Volume changes made while paused were not delivered, so the slider is resynced on every
        // return.
        updateVolumeSlider();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_expanded_controller, menu);

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        // The route button reuses the receiver-app selector built in onCreate; CastDialogFactory
        // supplies its dialogs.
        mediaRouteActionProvider.setRouteSelector(routeSelector);
        mediaRouteActionProvider.setDialogFactory(new CastDialogFactory());
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so it can show the rewarded ad first, just like
                // the Back key.
                onBackPressed();
                break;
            case R.id.action_clear_queue:
                castManager.removeAllItems();
                break;
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }


    private boolean canControlVolume(MediaRouter.RouteInfo routeInfo) {
        // Only routes with variable volume can be driven by the slider; for fixed-volume routes it
        // is left as it is.
        return (volumeControlEnabled && routeInfo.getVolumeHandling() ==
                MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE);
    }

    private void updateVolumeSlider() {
        // Example: a route with maximum 20 and volume 7 gives a slider with max 20 at position 7,
        // unless a drag is in progress.
        if (!volumeDragging && canControlVolume(selectedRoute)) {
            mVolumeSlider.setMax(selectedRoute.getVolumeMax());
            mVolumeSlider.setProgress(selectedRoute.getVolume());
        }
    }

    private MediaRouter.RouteGroup getRouteGroup() {
        // Returns null when the selected route is a single device, which turns off the group
        // branch in VolumeSeekListener.
        return selectedRoute instanceof MediaRouter.RouteGroup
                ? (MediaRouter.RouteGroup)selectedRoute : null;
    }

    @Override
    public void onClick(View view) {
        if (view == mImgSetVolumeMin) {
            int volume = 0;
            // setProgress fires onProgressChanged, which sends the new value to the route, so the
            // min and max buttons act like dragging the slider to either end.
            mVolumeSlider.setProgress(volume);
        }

        if (view == mImgSetVolumeMax) {
            mVolumeSlider.setProgress(selectedRoute.getVolumeMax());
        }
    }

    @Override
    public void onQueueItemClicked(View view) {
        RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            // The row's queue item is read from the view tag stored under R.string.queue_tag_item.
            MediaQueueItem mediaQueueItem = (MediaQueueItem) view.getTag(R.string.queue_tag_item);
            // When castManager reports an empty queue, the whole local list is loaded onto the
            // receiver from the clicked item's index with repeat off; otherwise playback jumps
            // within the remote queue.
            if (castManager.isQueueEmpty()) {
                Log.d(TAG, "Is detached: itemId = " + mediaQueueItem.getItemId());
                int mediaQueueLoadIndex = castManager.indexOfItemId(mediaQueueItem.getItemId());
                remoteMediaClient.queueLoad(AppUtils.copyQueueItems(castManager.getQueueItems()), mediaQueueLoadIndex, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
            } else {
                int currentItemId = castManager.getCurrentItemId();
                Log.v(TAG, "current item: " + currentItemId + " jump to item: " + mediaQueueItem.getItemId());
                // Clicking the item that is already playing sends nothing.
                if (currentItemId != mediaQueueItem.getItemId()) {
                    remoteMediaClient.queueJumpToItem(mediaQueueItem.getItemId(), null);
                }
            }
        }
    }

    @Subscribe
    public void onVideoThumbUpdated(VideoItem videoItem) {
        if (videoItem.isSelected()) {
            Log.v("CastManager", "update thumb in control activity");
            queueAdapter.notifyDataSetChanged();
            if (castManager.isCurrentVideo(videoItem)) {
                updateThumb();
            }
        }
    }

    /**
     * Forwards every SessionManager callback, cast to CastSession, to a matching handle method;
     * only handleEnded acts, closing the screen when the session ends.
     */
    private final class SessionListener  implements SessionManagerListener {
        public void handleStarting(CastSession castSession) {}

        public void handleEnded(CastSession castSession, int error) {
            finish();
        }

        public void handleStarted(CastSession castSession, String sessionId) {}

        public void handleResumed(CastSession castSession, boolean wasSuspended) {}

        public void handleEnding(CastSession castSession) {}

        public void handleResuming(CastSession castSession, String sessionId) {

        }

        public void handleStartFailed(CastSession castSession, int error) {

        }

        public void handleResumeFailed(CastSession castSession, int error) {

        }

        public void handleSuspended(CastSession castSession, int reason) {

        }

        @Override
        public void onSessionEnded(Session session, int error) {
            handleEnded((CastSession) session, error);
        }

        @Override
        public void onSessionEnding(Session session) {
            handleEnding((CastSession) session);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            handleResumeFailed((CastSession) session, error);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            handleResumed((CastSession) session, wasSuspended);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            handleResuming((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            handleStartFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            handleStarted((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStarting(Session session) {
            handleStarting((CastSession) session);
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            handleSuspended((CastSession) session, reason);
        }
    }

    private final class MediaClientListener implements RemoteMediaClient.Listener{
        /**
         * Each status update redraws the queue; a missing client or a lost media session closes
         * the activity.
         */
        @Override
        public void onStatusUpdated() {
            queueAdapter.notifyDataSetChanged();
            RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
            if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
                finish();
            }
        }

        @Override
        public void onMetadataUpdated() {
            // Metadata changes refresh both the thumbnail and the title.
            updateNowPlaying();
        }

        @Override
        public void onQueueStatusUpdated() {
            queueAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPreloadStatusUpdated() {
            queueAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSendingRemoteMediaRequest() {

        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    }

    private final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * When run, clears the dragging flag and resyncs the slider from the route so it shows the
         * volume the route settled on.
         */
        private final Runnable trackingResetTask = new Runnable() {
            @Override
            public void run() {
                if (volumeDragging) {
                    volumeDragging = false;
                    updateVolumeSlider();
                }
            }
        };

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A drag that starts while the flag is still set cancels any pending reset instead of
            // setting the flag again.
            if (volumeDragging) {
                mVolumeSlider.removeCallbacks(trackingResetTask);
            } else {
                volumeDragging = true;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            // Tag 0 is the selected route; tags from 100 on index the routes of a group
            int index = (Integer) seekBar.getTag();
            if (index == 0) {
                // Also runs for progress set from code, such as the min and max buttons and
                // updateVolumeSlider, since the fromUser flag is not checked.
                selectedRoute.requestSetVolume(value);
            } else if (getRouteGroup() != null && (index -= 100) >= 0
                    && index  < getRouteGroup().getRouteCount()) {
                getRouteGroup().getRouteAt(index).requestSetVolume(value);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mVolumeSlider.postDelayed(trackingResetTask, 500);
        }
    }

    private final class RouteCallback extends MediaRouter.Callback {
        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            // Volume changes on any other route are ignored.
            if (route == selectedRoute) {
                updateVolumeSlider();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive flags are applied again each time the window regains focus, so the chosen bar
        // state comes back after focus leaves the window.
        if (hasFocus) {
            applyImmersiveMode();
        }
    }

    private void applyImmersiveMode() {
        Window window = getWindow();
        final View decorView = window.getDecorView();
        // Fullscreen mode hides the status and navigation bars with sticky immersive mode;
        // otherwise the fullscreen flag is cleared and the bars are shown.
        if (settings.isFullscreenMode()) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private RewardedVideoAd rewardedVideoAd;

    @Override
    public void onBackPressed() {
        // A loaded ad is shown instead of leaving, and its close callback finishes the activity;
        // without one, or with ads off, Back behaves normally.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded() && adEnabled)
            rewardedVideoAd.show();
        else {
            super.onBackPressed();
        }
    }

}
