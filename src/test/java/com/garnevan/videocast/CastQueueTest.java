/*
 * Robolectric tests of how MainActivity queues videos on a receiver and keeps its castQueue, a
 * CastManager, in step with the receiver's queue. Videos reach the queue from the videos list's
 * row menu, from the new-link dialog's neutral button, and from a plain cast, which inserts after
 * the current item. One test casts from a dialog that opened before the queue ended. The last test
 * loads items straight onto the receiver, as another sender would, joins through the cast button,
 * and checks the mirror through inserts and the end of the session.
 */
package com.garnevan.videocast;

import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.media.VideoItem;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.ReceiverDevice;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import static android.content.DialogInterface.*;
import static com.garnevan.videocast.CastTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastQueueTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("cast.receivers");
    }

    /** Opens the videos list from the toolbar and picks "Add to queue" in the video's row menu. */
    private static void addToQueueFromVideosList(MainActivity activity, String title) {
        // The toolbar's videos list action must be visible before it is opened.
        assertTrue(toolbarMenu(activity).findItem(R.id.action_show_videos_list).isVisible());
        toolbarMenu(activity).performIdentifierAction(R.id.action_show_videos_list, 0);
        idle();
        // The list lives in the dialog of the fragment tagged "video_list_fg".
        RecyclerView rows = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("video_list_fg")).getDialog().findViewById(R.id.items_list);
        // Every row whose title matches gets its popup menu opened; the latest popup window is
        // then taken as that menu.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text(row, R.id.tv_title).equals(title)) {
                row.findViewById(R.id.img_popup_menu).performClick();
            }
        }
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        int add = 1; // the menu reads "Cast", "Add to queue"
        // The item's text is checked before clicking it, so a change in the menu order fails here
        // rather than picking the wrong action.
        assertEquals(activity.getString(R.string.action_add_to_queue),
                menu.getAdapter().getItem(add).toString());
        menu.performItemClick(menu.getChildAt(add), add, add);
        idle();
    }

    @Test
    public void addToQueueFromTheVideosListCastsTheFirstVideoThenAppends() {
        MainActivity activity = (main = startMain("Living Room TV")).get();
        ReceiverDevice tv = receiver("Living Room TV");
        // Answering with the negative button records the videos without casting or queueing them,
        // so they only appear in the videos list.
        found(activity, video("First"), BUTTON_NEGATIVE);
        found(activity, video("Second"), BUTTON_NEGATIVE);

        // With nothing on the receiver, adding First loads it as a one-item queue; the wait lasts
        // until it plays and the load dialog is gone.
        addToQueueFromVideosList(activity, "First");
        waitUntil(5000, () -> playing(tv) && loadStatus(activity) == null);
        assertEquals(Arrays.asList("First"), queueTitles(tv));

        // With a queue present, adding appends, shows the queued toast, and leaves First current.
        addToQueueFromVideosList(activity, "Second");
        assertEquals(Arrays.asList("First", "Second"), queueTitles(tv));
        assertEquals(activity.getString(R.string.queue_item_added_to_queue),
                ShadowToast.getTextOfLatestToast());
        assertEquals("First", nowPlaying(tv));
    }

    @Test
    public void theNewLinkDialogQueuesOnlyWithAQueueAndCastInsertsAfterTheCurrentVideo() {
        MainActivity activity = (main = startMain("Living Room TV")).get();
        ReceiverDevice tv = receiver("Living Room TV");
        activity.onVideoFound(video("First"));
        // Before anything is cast, the dialog's neutral (queue) button is hidden.
        assertEquals(View.GONE, latestDialog().getButton(BUTTON_NEUTRAL).getVisibility());
        latestDialog().dismiss();
        castAndWait(activity, video("First"), tv);

        found(activity, video("Second"), BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("First", "Second"), queueTitles(tv));
        assertEquals(activity.getString(R.string.queue_item_added_to_queue),
                ShadowToast.getTextOfLatestToast());

        // Casting Third inserts it right after the current First, ahead of the queued Second.
        castAndWait(activity, video("Third"), tv);
        assertEquals(Arrays.asList("First", "Third", "Second"), queueTitles(tv));
    }

    @Test
    public void addToQueueAfterTheReceiverQueueEndedLoadsTheNewVideo() {
        MainActivity activity = (main = startMain("Living Room TV")).get();
        ReceiverDevice tv = receiver("Living Room TV");
        castAndWait(activity, video("First"), tv);
        // The new-link dialog opens while First is playing.
        activity.onVideoFound(video("Second"));
        AlertDialog foundDialog = latestDialog();

        // The queue ends while the dialog is open, which empties the app's mirror of it.
        activity.findViewById(R.id.img_stop_casting).performClick();
        idle();
        assertTrue(activity.castQueue.isQueueEmpty());

        // The neutral button of this dialog, answered after the queue ended, loads Second as a new
        // queue of one instead of appending.
        foundDialog.getButton(BUTTON_NEUTRAL).performClick();
        waitUntil(2000, () -> playing(tv));
        assertEquals(Arrays.asList("Second"), queueTitles(tv));
        assertFalse(activity.castQueue.isQueueEmpty());
    }

    /** An item as another phone casting to the same receiver queues it. */
    private static MediaQueueItem othersItem(String name) {
        // The title goes under KEY_TITLE, as nowPlaying and queueTitles read it, and the URL
        // doubles as the "queue_item_sig" value that findVideoBySignature looks up.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, name);
        metadata.putString("queue_item_sig", othersUrl(name));
        return new MediaQueueItem.Builder(new MediaInfo.Builder(othersUrl(name))
                .setContentType("video/mp4").setMetadata(metadata).build()).build();
    }

    private static String othersUrl(String name) {
        return "http://127.0.0.1:9/other/" + name + ".mp4";
    }

    @Test
    public void theMirrorFollowsTheReceiverQueueAndMakesVideosOfOtherSendersItems() {
        MainActivity activity = (main = startMain("Living Room TV")).get();
        ReceiverDevice tv = receiver("Living Room TV");
        // Only "two" gets a frame, so only its video can get a thumbnail, and "one" keeps none.
        ShadowMediaMetadataRetriever.addFrame(othersUrl("two"), new HashMap<>(), 1,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // The receiver loads the two items before the app joins, starting at index 0 with repeat
        // off.
        tv.load(new MediaQueueItem[]{othersItem("one"), othersItem("two")}, 0,
                MediaStatus.REPEAT_MODE_REPEAT_OFF);
        idle();

        // The app joins the session by picking the first receiver in the cast button's list.
        pickWithCastButton(activity, 0);
        idle();
        CastManager mirror = activity.castQueue;
        assertEquals(2, mirror.getQueueSize());
        // The mirror holds both items and the same current item id as the receiver.
        assertEquals(tv.getStatus().getCurrentItemId(), mirror.getCurrentItemId());
        VideoItem one = mirror.findVideoBySignature(othersUrl("one"));
        VideoItem two = mirror.findVideoBySignature(othersUrl("two"));
        // Videos made from another sender's items start unselected.
        assertFalse(one.isSelected());
        waitUntil(5000, () -> two.getThumbnail() != null);
        assertNull(one.getThumbnail());

        // items that carry no signature, or no metadata at all, are mirrored but make no video
        MediaQueueItem unsigned = new MediaQueueItem.Builder(new MediaInfo.Builder(othersUrl("four"))
                .setMetadata(new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)).build()).build();
        MediaQueueItem bare = new MediaQueueItem.Builder(
                new MediaInfo.Builder(othersUrl("five")).build()).build();
        // Inserting before INVALID_ITEM_ID appends the three items at the end of the receiver
        // queue.
        tv.insert(new MediaQueueItem[]{othersItem("three"), unsigned, bare},
                MediaQueueItem.INVALID_ITEM_ID, false);
        idle();
        // All five items are mirrored, with "three" at index 2 and a video found by its signature.
        assertEquals(5, mirror.getQueueSize());
        assertEquals(othersUrl("three"), mirror.getQueueItem(2).getMedia().getContentId());
        assertNotNull(mirror.findVideoBySignature(othersUrl("three")));

        // Ending the session with false leaves the receiver running, yet the mirror empties.
        CastContext.getSharedInstance(activity).getSessionManager().endCurrentSession(false);
        idle();
        assertEquals(0, mirror.getQueueSize());
        assertTrue(mirror.isQueueEmpty());
    }
}
