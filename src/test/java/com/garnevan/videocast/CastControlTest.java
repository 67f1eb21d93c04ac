/*
 * Robolectric tests that cast a video from MainActivity to a receiver named by startMain, then
 * check that the mini controller, the full control screen and its queue list show the receiver's
 * state and change it. Each test starts MainActivity through startMain, which sets the
 * "cast.receivers" system property. ControlActivity is built from the intent that the mini
 * controller's tap starts, so it gets the same extras the app would send. Icon and row-background
 * checks compare the resource id a drawable was made from, read through Robolectric shadows,
 * rather than pixels.
 */
package com.garnevan.videocast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.garnevan.videocast.cast.controls.ControlActivity;
import com.garnevan.videocast.media.VideoItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.ReceiverDevice;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static com.garnevan.videocast.CastTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the control screen's queue list has room for its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CastControlTest {
    /**
     * Kept in fields so that tearDown can destroy whichever controllers a test created; each is
     * null when the test never built it.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ControlActivity> control;

    @After
    public void tearDown() {
        // The control screen is taken down before the main screen, and each only when the test
        // created it.
        if (control != null) control.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        // Clears the receiver list that startMain set, so it does not carry into the next test.
        System.clearProperty("cast.receivers");
    }

    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.container).getBackground()).getCreatedFromResId();
    }

    /**
     * Idling after the click runs the work the click posted, such as status updates from the
     * receiver, before the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Casts the first video, queues the others, and opens the control screen from the mini one. */
    private ControlActivity openControlScreen(ReceiverDevice tv, VideoItem first,
            VideoItem... queued) {
        // Each queued video is answered with the neutral button of the new-link dialog, which
        // appends it to the receiver queue behind the cast one.
        MainActivity activity = main.get();
        castAndWait(activity, first, tv);
        for (VideoItem video : queued) found(activity, video, BUTTON_NEUTRAL);
        activity.findViewById(R.id.container).performClick();
        // The screen is built from the intent the container tap started, so the test sees the same
        // activity the app asked for.
        control = Robolectric.buildActivity(ControlActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        return control.get();
    }

    @Test
    public void theMiniControllerShowsWhileTheReceiverHasMediaAndControlsIt() {
        MainActivity activity = (main = startMain("Living Room TV")).get();
        ReceiverDevice tv = receiver("Living Room TV");
        View mini = activity.findViewById(R.id.cast_mini_controller_fragment);
        // With no media on the receiver, the mini controller is hidden.
        assertEquals(View.GONE, mini.getVisibility());

        castAndWait(activity, video("Clip"), tv);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Clip", text(mini, R.id.tv_title));
        // While playing, the toggle shows pause; tapping it pauses the receiver and flips the icon
        // to play.
        assertEquals(R.drawable.ic_control_pause_black_36dp, icon(mini, R.id.img_playback_toggle));
        click(mini, R.id.img_playback_toggle);
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, tv.getStatus().getPlayerState());
        assertEquals(R.drawable.ic_control_play_black_36dp, icon(mini, R.id.img_playback_toggle));
        ProgressBar progress = mini.findViewById(R.id.progress);
        // 600_000 is the ten-minute duration that video() gives every item.
        assertEquals(600_000, progress.getMax());
        assertEquals(tv.getApproximatePosition(), progress.getProgress());

        ImageView mute = mini.findViewById(R.id.img_mute_toggle);
        // The mute icon's shown layer is compared by identity, so a changed state layer after
        // muting shows up as a different object.
        Drawable soundOn = mute.getDrawable().getCurrent();
        click(mini, R.id.img_mute_toggle);
        assertTrue(tv.getStatus().isMute());
        assertNotSame(soundOn, mute.getDrawable().getCurrent());

        click(mini, R.id.container);
        assertEquals(ControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Stopping the cast clears the receiver's media, and the mini controller hides again.
        click(mini, R.id.img_stop_casting);
        assertNull(nowPlaying(tv));
        assertEquals(View.GONE, mini.getVisibility());
    }

    @Test
    public void theControlScreenShowsAndControlsWhatTheReceiverPlays() {
        main = startMain("Living Room TV");
        ReceiverDevice tv = receiver("Living Room TV");
        VideoItem first = video("First");
        VideoItem second = video("Second");
        // A frame is registered for each video's path so that thumbnail loading has a bitmap to
        // return; waitUntil then sleeps between looper runs until both thumbnails arrive.
        for (VideoItem video : Arrays.asList(first, second)) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), new HashMap<>(), 1,
                    Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        }
        ControlActivity screen = openControlScreen(tv, first, second);
        waitUntil(5000, () -> first.getThumbnail() != null && second.getThumbnail() != null);
        View root = screen.getWindow().getDecorView();
        ImageView thumb = screen.findViewById(R.id.img_video_thumb);
        assertEquals("First", text(root, R.id.tv_title));
        // assertSame checks that the screen shows the very bitmap held by the VideoItem.
        assertSame(first.getThumbnail(), ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        // The 600_000 ms duration is shown as "10:00".
        assertEquals("10:00", text(root, R.id.tv_duration));

        click(root, R.id.img_play_pause_toggle);
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, tv.getStatus().getPlayerState());
        assertEquals(R.drawable.cast_ic_expanded_controller_play,
                icon(root, R.id.img_play_pause_toggle));
        SeekBar position = screen.findViewById(R.id.seek_bar_time);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(position).getOnSeekBarChangeListener();
        // A drag is simulated as start, move, stop; the seek to 60_000 ms appears as "01:00".
        seeking.onStartTrackingTouch(position);
        position.setProgress(60_000);
        seeking.onStopTrackingTouch(position);
        idle();
        assertEquals("01:00", text(root, R.id.tv_current_position));
        // Forward adds 30 s: 60_000 + 30_000 = 90_000, shown as "01:30"; rewind then goes back to
        // 60_000.
        click(root, R.id.img_forward_30s);
        assertEquals(90_000, tv.getApproximatePosition());
        assertEquals("01:30", text(root, R.id.tv_current_position));
        click(root, R.id.img_rewind_30s);
        assertEquals(60_000, position.getProgress());

        SeekBar volume = screen.findViewById(R.id.seek_bar_volume);
        // The slider runs from 0 to 20, so progress 10 stands for a receiver volume of 0.5, and
        // max and min set 1.0 and 0.0.
        assertEquals(20, volume.getMax());
        assertEquals(10, volume.getProgress());
        click(root, R.id.btn_set_volume_max);
        assertEquals(1.0, tv.getVolume(), 0);
        click(root, R.id.btn_set_volume_min);
        assertEquals(0.0, tv.getVolume(), 0);
        // once a drag has ended, the slider follows the receiver's volume again
        SeekBar.OnSeekBarChangeListener dragging = shadowOf(volume).getOnSeekBarChangeListener();
        dragging.onStartTrackingTouch(volume);
        dragging.onStopTrackingTouch(volume);
        // The main looper's clock moves one second past the drag's end before the receiver changes
        // volume.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Volume 0.5 maps to 0.5 × 20 = 10 on the slider, up from 0 after the min button.
        tv.setVolume(0.5);
        idle();
        assertEquals(10, volume.getProgress());

        RecyclerView queue = screen.findViewById(R.id.recycler_view);
        assertEquals("Second", text(queue.getChildAt(1), R.id.title));
        // Row 0 holds the current item, so only it has the playing background.
        assertEquals(R.drawable.bg_item_current_playing_state, background(queue.getChildAt(0)));
        assertEquals(R.drawable.bg_item_normal_state, background(queue.getChildAt(1)));
        // Tapping row 1 makes Second the receiver's current item; the title, the thumbnail and the
        // highlighted row all follow.
        queue.getChildAt(1).performClick();
        idle();
        assertEquals("Second", text(root, R.id.tv_title));
        assertSame(second.getThumbnail(), ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        assertEquals(R.drawable.bg_item_current_playing_state, background(queue.getChildAt(1)));

        // Ending the session from outside the screen makes the screen finish itself.
        CastContext.getSharedInstance(screen).getSessionManager().endCurrentSession(true);
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theQueueListReordersRemovesAndClearsTheReceiverQueue() throws Exception {
        main = startMain("Living Room TV");
        ReceiverDevice tv = receiver("Living Room TV");
        ControlActivity screen = openControlScreen(tv, video("A"), video("B"), video("C"));
        RecyclerView queue = screen.findViewById(R.id.recycler_view);
        // The gestures reach the queue through the ItemTouchHelper's callback.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback gestures =
                (ItemTouchHelper.Callback) field.get(queue.getItemDecorationAt(0));

        // Moving row 0 onto row 1 reorders the receiver queue from A, B, C to B, A, C.
        gestures.onMove(queue, queue.findViewHolderForAdapterPosition(0),
                queue.findViewHolderForAdapterPosition(1));
        idle();
        assertEquals(Arrays.asList("B", "A", "C"), queueTitles(tv));
        // Swiping the row at position 2, C, removes it from the receiver and the list, and A stays
        // current.
        gestures.onSwiped(queue.findViewHolderForAdapterPosition(2), ItemTouchHelper.END);
        idle();
        assertEquals(Arrays.asList("B", "A"), queueTitles(tv));
        assertEquals(2, queue.getChildCount());
        assertEquals("A", nowPlaying(tv));

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_clear_queue, 0);
        // The clear action empties the receiver queue and closes the screen.
        idle();
        assertEquals(Arrays.asList(), queueTitles(tv));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theControlScreenClosesWithoutASessionIsFullscreenByTheSettingAndBackLeaves() {
        // commit writes the setting at once, before the control screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("fullscreen_mode", true).commit();
        main = startMain("Living Room TV");
        ActivityController<ControlActivity> alone =
                Robolectric.buildActivity(ControlActivity.class);
        // Without a cast session the control screen finishes during setup.
        assertTrue(alone.setup().get().isFinishing());
        alone.pause().stop().destroy();

        ControlActivity screen = openControlScreen(receiver("Living Room TV"), video("A"));
        assertFalse(screen.isFinishing());
        // With a session and the fullscreen setting, the window takes the fullscreen flag and
        // hides the navigation bar.
        assertTrue((screen.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((screen.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
