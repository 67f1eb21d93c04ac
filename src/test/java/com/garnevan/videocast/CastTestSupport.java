package com.garnevan.videocast;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garnevan.videocast.media.VideoItem;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.ReceiverDevice;
import com.google.android.gms.cast.ReceiverNetwork;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app on the stand-in receiver network and waits for what it does. */
final class CastTestSupport {
    /** Opens MainActivity with these receivers on the network, once discovery has reported them. */
    static ActivityController<MainActivity> startMain(String receivers) {
        System.setProperty("cast.receivers", receivers);
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        discover();
        return main;
    }

    /** Lets the time pass that the receivers take to answer discovery. */
    static void discover() {
        shadowOf(Looper.getMainLooper())
                .idleFor(MediaRouter.DISCOVERY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, letting real threads run, until the condition holds. */
    static void waitUntil(long maxMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + maxMs;
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) fail("not met in " + maxMs + " ms");
            sleep();
        }
    }

    /** Runs the main looper a task at a time until done; returns the load dialog's texts. */
    static List<String> followLoadDialog(MainActivity activity, long maxMs, BooleanSupplier done) {
        List<String> seen = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("not done in " + maxMs + " ms: " + seen);
            if (looper.isIdle()) sleep();
            else looper.runOneTask();
            String status = loadStatus(activity);
            if (status != null && (seen.isEmpty() || !status.equals(seen.get(seen.size() - 1)))) {
                seen.add(status);
            }
        }
        return seen;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A ten-minute video as the page sniffing reports it. */
    static VideoItem video(String name) {
        String url = "http://127.0.0.1:9/" + name.replace(' ', '_') + ".mp4";
        VideoItem video = new VideoItem(url, 600_000, true);
        video.setUrl(url);
        video.setMimeType("video/mp4");
        video.setDescription(name);
        video.setSelected(true);
        return video;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Reports the video as found on the page and answers the new-link dialog with a button. */
    static void found(MainActivity activity, VideoItem video, int button) {
        activity.onVideoFound(video);
        latestDialog().getButton(button).performClick();
        idle();
    }

    /** Casts the video from the new-link dialog and waits until the receiver plays it. */
    static void castAndWait(MainActivity activity, VideoItem video, ReceiverDevice device) {
        found(activity, video, AlertDialog.BUTTON_POSITIVE);
        waitUntil(5000, () -> playing(device) && loadStatus(activity) == null
                && video.getDescription().equals(nowPlaying(device)));
    }

    static Menu toolbarMenu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Taps the toolbar's cast button and picks the receiver at this place of its list. */
    static void pickWithCastButton(MainActivity activity, int place) {
        toolbarMenu(activity).findItem(R.id.media_route_menu_item).getActionView().performClick();
        latestDialog().getListView().performItemClick(null, place, place);
    }

    static ReceiverDevice receiver(String name) {
        for (ReceiverDevice device : ReceiverNetwork.current().getDevices()) {
            if (device.getName().equals(name)) return device;
        }
        throw new AssertionError(name);
    }

    static boolean playing(ReceiverDevice device) {
        return device.getStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /** The title of the receiver's current media; null for none. */
    static String nowPlaying(ReceiverDevice device) {
        MediaInfo media = device.getStatus().getMediaInfo();
        return media == null ? null : media.getMetadata().getString(MediaMetadata.KEY_TITLE);
    }

    static List<String> queueTitles(ReceiverDevice device) {
        List<String> titles = new ArrayList<>();
        for (MediaQueueItem item : device.getStatus().getQueueItems()) {
            titles.add(item.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        return titles;
    }

    /** The load dialog's text; null while it is not showing. */
    static String loadStatus(MainActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("video_load_fg");
        Dialog dialog = fragment == null ? null : fragment.getDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return text(dialog.getWindow().getDecorView(), R.id.tv_status);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
