/*
 * Robolectric tests of the notification that CastService shows for the receiver's media and of the
 * actions its buttons send. startWithService starts MainActivity, takes the service intent it
 * asked Android to start, and runs CastService with it. The notification's big layout is applied
 * into a fresh view on each read. A tap clicks a view there, which only records a service intent
 * with Robolectric, then hands that intent to the running service as a new start command. tearDown
 * destroys the service unless a test already did, then the main screen, and clears the receiver
 * property.
 */
package com.garnevan.videocast;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnevan.videocast.cast.CastService;
import com.garnevan.videocast.cast.controls.ControlActivity;
import com.garnevan.videocast.media.VideoItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.ReceiverDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static com.garnevan.videocast.CastTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ServiceController<CastService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("cast.receivers");
    }

    /** Starts MainActivity, then the CastService that it asked Android to start. */
    private MainActivity startWithService() {
        main = startMain("Living Room TV");
        // MainActivity's next started service must be CastService, and its intent is the one the
        // service is built from.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CastService.class.getName(), start.getComponent().getClassName());
        // The service is created and started with start id 1; later taps deliver their intents
        // with id 2.
        service = Robolectric.buildService(CastService.class, start).create().startCommand(0, 1);
        return main.get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The notification's big layout as the system draws it. */
    private View bigView() {
        // The layout is applied again on every call, so each read shows the first notification as
        // last posted.
        return notifications().get(0).bigContentView.apply(app, new FrameLayout(app));
    }

    /** Taps a button of the notification and hands the service the intent that it sends. */
    private void tap(int id) {
        bigView().findViewById(id).performClick();
        // The click only records the button's intent; delivering it as a start command lets the
        // service act on it, and idling runs what follows.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle();
    }

    private int icon(int id) {
        ImageView view = bigView().findViewById(id);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theNotificationShowsWhatPlaysAndControlsTheReceiver() {
        MainActivity activity = startWithService();
        ReceiverDevice tv = receiver("Living Room TV");
        VideoItem clip = video("Clip");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), new HashMap<>(), 1,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // Before anything is cast, no notification is posted.
        assertTrue(notifications().isEmpty());

        castAndWait(activity, clip, tv);
        // The notification's thumbnail can only appear once the video's thumbnail has loaded, so
        // the test waits for it.
        waitUntil(5000, () -> clip.getThumbnail() != null);
        assertEquals(1, notifications().size());
        assertEquals("Clip", text(bigView(), R.id.nt_big_view_video_name));
        ImageView thumb = bigView().findViewById(R.id.nt_big_view_video_icon);
        // sameAs compares the bitmaps by content rather than by identity.
        assertTrue(clip.getThumbnail().sameAs(((BitmapDrawable) thumb.getDrawable()).getBitmap()));

        tap(R.id.nt_big_view_toggle_playback);
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, tv.getStatus().getPlayerState());
        // After pausing, the toggle shows the play icon.
        assertEquals(R.drawable.ic_play_36dp, icon(R.id.nt_big_view_toggle_playback));

        // The root's tap starts ControlActivity directly, with no trip through the service.
        bigView().findViewById(R.id.nt_big_view_root_view).performClick();
        assertEquals(ControlActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.nt_big_view_close_notification);
        assertNull(nowPlaying(tv));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aDestroyedServiceNoLongerHearsTheReceiver() {
        MainActivity activity = startWithService();
        ReceiverDevice tv = receiver("Living Room TV");
        castAndWait(activity, video("Clip"), tv);
        // The field is nulled so that tearDown does not destroy the service twice, and the old
        // notification is cancelled so that any new one must come from the pause below.
        service.destroy();
        service = null;
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Pausing changes the receiver's status; no notification appears, so the destroyed service
        // no longer posts one.
        tv.pause();
        idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void previousAndNextAreGreyAtTheQueueEndsAndSkipWithinIt() {
        MainActivity activity = startWithService();
        ReceiverDevice tv = receiver("Living Room TV");
        castAndWait(activity, video("First"), tv);
        found(activity, video("Second"), BUTTON_NEUTRAL);
        // With First current and Second queued behind it, previous is grey and next is white.
        assertEquals(R.drawable.ic_skip_previous_grey_40dp, icon(R.id.nt_big_view_previous));
        assertEquals(R.drawable.ic_skip_next_white_40dp, icon(R.id.nt_big_view_next));

        // Next moves to Second and swaps which button is grey.
        tap(R.id.nt_big_view_next);
        assertEquals("Second", nowPlaying(tv));
        assertEquals(R.drawable.ic_skip_previous_white_40dp, icon(R.id.nt_big_view_previous));
        assertEquals(R.drawable.ic_skip_next_grey_40dp, icon(R.id.nt_big_view_next));
        // Next at the end of the queue leaves Second playing; previous at the start likewise stays
        // on First.
        tap(R.id.nt_big_view_next);
        assertEquals("Second", nowPlaying(tv));

        tap(R.id.nt_big_view_previous);
        assertEquals("First", nowPlaying(tv));
        tap(R.id.nt_big_view_previous);
        assertEquals("First", nowPlaying(tv));
        assertTrue(playing(tv));
    }
}
