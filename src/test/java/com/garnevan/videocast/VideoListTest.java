/*
 * Exercises the videos list built from what the parsers find. Before each test, a Vimeo player
 * config and an Xvideos-style page are served on the loopback server and the app is opened on that
 * page. Tests then load the player address or request the page through the tab's client, and use a
 * newly shown toast as the sign that found videos were reported. From there they check the toolbar
 * icon, the dialog's rows and thumbnails, a row's popup menu, a refresh while the list is open,
 * and the list being cleared when another page starts.
 */
package com.garnevan.videocast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.garnevan.videocast.VideoSite.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The videos list: the toolbar icon, its dialog and rows, and a new page clearing it. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * The rule starts a new server before each test and stops it after, so served paths and hit
     * counts never carry over between tests.
     */
    @Rule
    public final VideoSite site = new VideoSite();
    private String page;

    @Before
    public void openPage() throws Exception {
        // Id "1" with the single quality "720p" serves one mp4 file plus an HLS master, so the
        // player yields the row "Vimeo | 720p".
        VideoParsersTest.vimeo(site, "1", "720p");
        VideoParsersTest.xvideos(site);
        // The request goes to the served "watch" path, while its query carries the Xvideos address
        // the parser matches on.
        page = site.base + VideoParsersTest.XVIDEOS_PAGE;
        site.open(page);
    }

    /** Does what the page does, and waits until the videos it brings are reported. */
    private void expectVideos(Runnable pageAction) {
        // Counting toasts first means the wait needs a new toast, so toasts left by earlier
        // actions cannot satisfy it.
        int toasts = ShadowToast.shownToastCount();
        pageAction.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** The page loads with a Vimeo player in it: the player's first stream is selected. */
    private void loadPageWithPlayer(String id) {
        // The player address is the page's only request, so only the Vimeo parser runs here.
        expectVideos(() -> site.load(page, "https://player.vimeo.com/video/" + id));
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children, so these are the titles actually
        // on screen, in display order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static Bitmap thumbnail(RecyclerView rows, int row) {
        ImageView image = rows.getChildAt(row).findViewById(R.id.img_thumbnail);
        // Fails with a ClassCastException if the row still holds a drawable that is not a
        // BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void toolbarIconListsTheVideosAndATappedRowIsCast() {
        loadPageWithPlayer("1");
        // the page's own streams are read: their HLS one is selected too
        expectVideos(() -> site.request(page));
        RecyclerView rows = site.openVideosList();

        // Vimeo, found first, stays first; each source contributes only its selected stream as a
        // row.
        assertEquals(asList("Vimeo | 720p", "Xvideos | HLS"), titles(rows));
        // No frame is registered for the Vimeo file, so the row keeps the default icon, which the
        // shadow reports as created from that resource.
        assertEquals(R.drawable.ic_default_video_icon_24, shadowOf(thumbnail(rows, 0)).getCreatedFromResId());

        rows.getChildAt(1).performClick();
        // A tapped row both casts and dismisses the dialog, so both conditions are polled
        // together.
        waitFor(() -> site.cast() && site.videosList() == null);
    }

    @Test
    public void rowMenuOffersCastAndAddToQueue() {
        loadPageWithPlayer("1");
        site.openVideosList().getChildAt(0).findViewById(R.id.img_popup_menu).performClick();
        // Lets the popup that the click posts appear before it is read.
        ShadowLooper.idleMainLooper();

        // The row's popup is the application's latest popup window, and its content is a ListView
        // whose positions 0 and 1 hold the two actions.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Cast", items.getAdapter().getItem(0).toString());
        assertEquals("Add to queue", items.getAdapter().getItem(1).toString());
        // with nothing queued on the receiver, adding to the queue casts it
        items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));
        waitFor(site::cast);
    }

    @Test
    public void openListRefreshesWhenVideosAndThumbnailsArrive() {
        loadPageWithPlayer("1");
        RecyclerView rows = site.openVideosList();
        Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // Registers a frame for the HLS address, so the retriever shadow returns this bitmap when
        // a thumbnail is taken for the Xvideos row.
        ShadowMediaMetadataRetriever.addFrame("http://127.0.0.1/42/hls.m3u8", Collections.emptyMap(), 1, frame);
        // thumbnails are held back until the new row shows, as a slow network does
        CountDownLatch rowShown = new CountDownLatch(1);
        // AsyncTask.execute runs on the serial executor, so this task blocks work queued after it
        // until the latch opens or twenty seconds pass.
        AsyncTask.execute(() -> {
            try {
                rowShown.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        try {
            expectVideos(() -> site.request(page));
            waitFor(() -> titles(rows).equals(asList("Vimeo | 720p", "Xvideos | HLS")));
        } finally {
            // Releasing the latch in finally unblocks the executor even when a wait above fails.
            rowShown.countDown();
        }
        // sameAs compares pixels, so the row must show the registered frame, not the default icon.
        waitFor(() -> thumbnail(rows, 1).sameAs(frame));
    }

    @Test
    public void newPageClearsTheListAndAReloadFillsItAgain() {
        // No qualities gives an empty progressive list, leaving only the HLS stream, which becomes
        // the row "Vimeo | HLS".
        VideoParsersTest.vimeo(site, "2");
        loadPageWithPlayer("2");
        // A page that requests nothing starts a new page, which hides the icon and empties the
        // selection.
        site.load("https://example.com/");
        assertFalse(site.videosIconShown());
        assertTrue(site.activity.castQueue.getSelectedVideos().isEmpty());

        // Loading the same player again is a new page, so the parser runs again and refills the
        // list.
        loadPageWithPlayer("2");
        assertTrue(site.videosIconShown());
        assertEquals(asList("Vimeo | HLS"), titles(site.openVideosList()));
    }
}
