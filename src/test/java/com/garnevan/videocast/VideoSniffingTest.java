/*
 * Covers video sniffing as a page loads in the current tab. Requests are sent through the tab's
 * WebViewClient, and the app either takes the response type as proof of a video or probes the
 * address with the media player, whose results ShadowMediaPlayer supplies. The first video on a
 * page is listed and offered in a dialog, while later ones are only announced by toast. Other
 * tests cover casting at once when the setting says so, the queue button, the handling of YouTube
 * pages, and ad hosts being blocked only while blocking is on.
 */
package com.garnevan.videocast;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static com.garnevan.videocast.VideoSite.settle;
import static com.garnevan.videocast.VideoSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Direct media, probed media, YouTube and ad blocking, as a page loads in the current tab. */
@RunWith(RobolectricTestRunner.class)
public class VideoSniffingTest {
    private static final String HLS = "application/vnd.apple.mpegurl";
    @Rule
    public final VideoSite site = new VideoSite();

    /**
     * Polls until a dialog exists, then casts the latest to AlertDialog.
     */
    private AlertDialog newLinkDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void probed(String path, int duration) {
        // Registers a duration for the address, so the media player reports that length when the
        // app probes it; the second MediaInfo argument is left at 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(site.base + path), new MediaInfo(duration, 0));
    }

    @Test
    public void directVideoIsFoundOfferedListedAndCastFromItsRow() {
        // The page requests itself and then clip.m3u8, so the clip is the first video found on
        // this page.
        site.serve("clip.m3u8", HLS, "#EXTM3U\n").serve("next.m3u8", HLS, "#EXTM3U\n").open()
                .load(site.page, site.page, site.base + "clip.m3u8");

        AlertDialog dialog = newLinkDialog();
        // the page's first video is listed: no toast tells of it
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(site.videosIconShown());
        // the page had finished, so the video is named after its title (the address, here)
        assertEquals("A video was found: " + site.page + ". Cast it to your TV?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cast", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // no queue on the receiver yet: no "Add to queue"
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // a later video on the same page is found, not listed
        site.request(site.base + "next.m3u8");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("A video was found", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = site.openVideosList();
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        waitFor(site::cast);
        // The row casts the first video, whose address becomes the content id on the receiver.
        assertEquals(site.base + "clip.m3u8", CastTestSupport.receiver("Living Room TV").getStatus()
                .getMediaInfo().getContentId());
    }

    @Test
    public void foundVideoIsCastAtOnceWhenSetSo() {
        // Value 1 of this setting makes a found video cast at once, without the offer dialog.
        VideoSite.settings().putInt("new_video_action", 1).commit();
        site.serve("clip.m3u8", HLS, "#EXTM3U\n").open().loadPage("clip.m3u8");

        waitFor(site::cast);
        ShadowLooper.idleMainLooper();
        // the only dialog is the cast's own loading one
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_status));
    }

    @Test
    public void newLinkDialogOffersTheQueueOnceTheReceiverHasOne() {
        site.serve("clip.m3u8", HLS, "#EXTM3U\n").serve("next.m3u8", HLS, "#EXTM3U\n").open();
        site.loadPage("clip.m3u8");
        // Casting from the offer puts the video on the receiver, giving it a queue of one.
        newLinkDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> site.activity.castQueue.getQueueSize() == 1);

        site.loadPage("next.m3u8");
        // A third shown dialog means the offer for the next page's video has appeared.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
        Button addToQueue = newLinkDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Add to queue", addToQueue.getText().toString());
        addToQueue.performClick();
        waitFor(() -> site.activity.castQueue.getQueueSize() == 2);
        assertEquals("Video added to the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyVideoResponsesAreFound() {
        // The .m3u8 extension alone is not enough: HTML and script responses are skipped, while a
        // playlist sent with no Content-Type still counts, and movie.mp4 is met only as a followed
        // link.
        site.serve("login.m3u8", "text/html", "<form>").serve("tracker.m3u8", "text/javascript", "x()")
                .serve("plain.m3u8", null, "#EXTM3U\n").serve("movie.mp4", "video/mp4", "....")
                .open().loadPage("login.m3u8", "tracker.m3u8", "plain.m3u8");
        newLinkDialog();
        // following a link to a video file finds it and keeps the tab where it is
        assertTrue(site.follow(site.base + "movie.mp4"));

        // Four hit paths show every address was fetched, including the followed link.
        waitFor(() -> site.hits.size() == 4 && ShadowToast.shownToastCount() == 1);
        settle();
        // the first is listed, the second only found
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void otherRequestsAreProbedAndLongOnesOffered() {
        // Twenty minutes, which is 1,200,000 ms, counts as long enough to be offered.
        probed("stream", 20 * 60 * 1000);
        site.serve("stream", "video/mp4", "....").open().loadPage("stream");

        newLinkDialog();
        assertTrue(site.videosIconShown());
    }

    @Test
    public void shortProbedClipsAreOnlyAddedAndFailedProbesDropped() {
        // Thirty seconds is short: the clip is listed, so the icon appears, but no dialog is
        // shown.
        probed("intro", 30 * 1000);
        // -1 is the duration the player reports for a source of unknown length.
        probed("live", -1);
        // Probing this address throws, so the source is dropped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(site.base + "broken"), new IOException("no media"));
        probed("article", 20 * 60 * 1000);
        site.serve("intro", "video/mp4", "....").serve("live", HLS, "#EXTM3U\n")
                .serve("broken", "video/mp4", "....").serve("article", "text/html", "<p>")
                .open().loadPage("intro", "broken", "article");

        // The article is fetched once over HTTP; its HTML response is not offered, even though the
        // player reports it as long.
        waitFor(() -> site.videosIconShown() && site.hits("article") == 1);
        settle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Zero hits shows the failed probe went through the media player only and was never
        // fetched from the server.
        assertEquals(0, site.hits("broken"));

        // a source whose length the player cannot tell (a live stream) counts as a video
        site.loadPage("live");
        newLinkDialog();
    }

    @Test
    public void youtubeIsLeftToTheExtractorAndNothingElseIsTakenOnItsPage() {
        site.serve("clip.m3u8", HLS, "#EXTM3U\n").serve("videoplayback", "video/mp4", "....").open();

        // The watch page and two get_video_info requests go to YouTube handling, and the loopback
        // videos requested on the same page are neither fetched nor found.
        site.load("https://m.youtube.com/watch?v=dQw4w9WgXcQ", "https://m.youtube.com/watch?v=dQw4w9WgXcQ",
                "https://www.youtube.com/get_video_info?video_id=dQw4w9WgXcQ&el=embedded",
                "https://www.youtube.com/get_video_info?video_id=dQw4",
                site.base + "videoplayback?id=1", site.base + "clip.m3u8");
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(site.videosIconShown());
        // Neither address was fetched, so nothing was even checked on the YouTube page.
        assertEquals(0, site.hits("videoplayback") + site.hits("clip.m3u8"));

        // the next page starts without the YouTube id
        site.loadPage("clip.m3u8");
        newLinkDialog();
    }

    @Test
    public void aVersionedScriptIsNoYoutubeVideo() {
        // A v= query on a stylesheet is not taken as a YouTube id, so sniffing stays on and the
        // clip is offered.
        site.serve("clip.m3u8", HLS, "#EXTM3U\n").open()
                .load(site.page, site.base + "app.css?v=2", site.base + "clip.m3u8");
        newLinkDialog();
    }

    @Test
    public void adsAreBlocked() throws IOException {
        site.open().loadPage();
        // A blocked request gets a response with an empty body, so the first read returns -1.
        WebResourceResponse blocked = site.request("http://ads.g.doubleclick.net/pagead/ad.js");
        assertEquals(-1, blocked.getData().read());
        // A link to an ad host is refused, and the toast names the host.
        assertTrue(site.follow("http://www.doubleclick.net/click?ad=1"));
        assertEquals("Blocked an ad from doubleclick.net", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyListedAdHostsAreBlockedAndOnlyWhileBlockingIsOn() {
        site.open().loadPage();
        // null means the request was not intercepted: a host that merely ends in the ad domain's
        // letters, or a path that contains it, is not matched.
        assertNull(site.request("http://notdoubleclick.net/ad.js"));
        assertNull(site.request("http://example.com/doubleclick.net/ad.js"));

        // With blocking turned off, the same ad host is neither intercepted nor refused, and no
        // toast appears.
        VideoSite.settings().putBoolean("using_ad_block", false).commit();
        assertNull(site.request("http://ads.g.doubleclick.net/pagead/ad.js"));
        assertFalse(site.follow("http://www.doubleclick.net/click?ad=1"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
