/*
 * Drives the site parsers through the tab's WebViewClient. Static helpers register canned Vimeo
 * config JSON, a Dailymotion HLS master and an Xvideos page on the loopback server; VideoListTest
 * reuses them. Each test opens the app and loads a page whose requests reach a parser. It then
 * waits for the toast that reports the find and checks the toast text, the selected videos, the
 * toolbar icon and how often the server was hit.
 */
package com.garnevan.videocast;

import com.garnevan.videocast.media.VideoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.garnevan.videocast.VideoSite.settle;
import static com.garnevan.videocast.VideoSite.waitFor;
import static java.util.Collections.singletonList;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Vimeo, Dailymotion and Xvideos parsers, as their sites are met in the current tab. */
@RunWith(RobolectricTestRunner.class)
public class VideoParsersTest {
    private static final String DM_PAGE = "https://www.dailymotion.com/video/x7tgad0";
    /**
     * The query is not part of the served path; the server's contexts match by path, so the
     * request still lands on the manifest handler.
     */
    private static final String DM_MANIFEST = "https://www.dailymotion.com/cdn/manifest/video/x7tgad0.m3u8?sec=a1";

    @Rule
    public final VideoSite site = new VideoSite();

    /** Serves the player config of Vimeo video id: one mp4 file per quality, and its HLS stream. */
    static void vimeo(VideoSite site, String id, String... qualities) {
        String files = Arrays.stream(qualities).map(q -> "{\"quality\":\"" + q + "\",\"url\":\"http://127.0.0.1/"
                + id + "/" + q + ".mp4\"}").collect(joining(","));
        // The HLS address sits under cdns, keyed by the default_cdn name, and points at the id's
        // master.m3u8.
        site.serve("video/" + id + "/config", "application/json", "{\"request\":{\"files\":{\"progressive\":["
                + files + "],\"hls\":{\"default_cdn\":\"akfire\",\"cdns\":{\"akfire\":{\"url\":\"http://127.0.0.1/"
                + id + "/master.m3u8\"}}}}}}");
    }

    static void dailymotion(VideoSite site) {
        // A master playlist with two variants, one of which carries a NAME attribute and one of
        // which does not.
        site.serve("cdn/manifest/video/x7tgad0.m3u8", "application/x-mpegURL", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,NAME=\"360\"\nh264_360.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nh264_720.m3u8\n");
    }

    /** A loopback address that still names the site the way the client looks for it. */
    static final String XVIDEOS_PAGE = "watch?u=http://www.xvideos.com/video42/clip";

    static void xvideos(VideoSite site) {
        // One page script with three player calls: a low mp4, a high mp4 and an HLS stream.
        site.serve("watch", "text/html", "<script>html5player.setVideoUrlLow('http://127.0.0.1/42/low.mp4');\n"
                + "html5player.setVideoUrlHigh('http://127.0.0.1/42/high.mp4');\n"
                + "html5player.setVideoHLS('http://127.0.0.1/42/hls.m3u8');</script>");
    }

    private List<String> selected() {
        // Lists the descriptions of the selected videos in their order in the queue.
        return site.activity.castQueue.getSelectedVideos().stream().map(VideoItem::getDescription).collect(toList());
    }

    @Test
    public void vimeoPlayerStreamsAreFound() {
        vimeo(site, "76979871", "720p", "360p");
        // The player address carries a query; the config is still fetched from
        // video/76979871/config on the loopback server.
        site.open("https://vimeo.com/76979871")
                .load("https://vimeo.com/76979871", "https://player.vimeo.com/video/76979871?autoplay=1");

        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Two mp4 qualities plus the HLS stream make three finds, reported as one video "and 2
        // more".
        assertEquals("A video and 2 more were found", ShadowToast.getTextOfLatestToast());
        // the first stream is selected, while nothing else was
        assertEquals(singletonList("Vimeo | 720p"), selected());
        assertTrue(site.videosIconShown());
        // Streams found by a parser are reported by toast only; no dialog is shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void dailymotionStreamsReplaceTheSelectionAndAreReadOncePerPage() {
        vimeo(site, "1", "720p");
        dailymotion(site);
        site.open(DM_PAGE).load(DM_PAGE, "https://player.vimeo.com/video/1");
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        // The same manifest is requested twice on one page.
        site.request(DM_MANIFEST);
        site.request(DM_MANIFEST);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("A video and 2 more were found", ShadowToast.getTextOfLatestToast());
        // The Dailymotion find replaces the earlier Vimeo selection instead of being added to it.
        assertEquals(singletonList("Dailymotion | auto"), selected());
        // Gives a second fetch time to arrive before the hit count is read; the count of 1 shows
        // the manifest is read only once per page.
        settle();
        assertEquals(1, site.hits("cdn/manifest/video/x7tgad0.m3u8"));

        // Loading the page again starts a new page, so the manifest is read a second time.
        site.load(DM_PAGE, DM_MANIFEST);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(2, site.hits("cdn/manifest/video/x7tgad0.m3u8"));
    }

    @Test
    public void xvideosPageStreamsAreFoundWithHlsSelected() {
        String page = site.base + XVIDEOS_PAGE;
        xvideos(site);
        // The page itself is its only request, which is what sends it to the Xvideos parser.
        site.open(page).load(page, page);

        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("A video and 2 more were found", ShadowToast.getTextOfLatestToast());
        assertEquals(singletonList("Xvideos | HLS"), selected());
    }

    @Test
    public void unreadableSiteDataAddsNothing() {
        // Each of the three sources answers with HTML instead of JSON, a playlist or a player
        // script.
        site.serve("video/9/config", "text/html", "<html>").serve("cdn/manifest/video/x7tgad0.m3u8", "text/html", "<html>")
                .serve("watch", "text/html", "<html>").open(DM_PAGE)
                .load(DM_PAGE, "https://player.vimeo.com/video/9", DM_MANIFEST, site.base + "watch?u=http://www.xvideos.com/video9/");

        // Waiting for three hit paths proves every source was fetched; settle then lets the
        // parsing finish before nothing is asserted.
        waitFor(() -> site.hits.size() == 3);
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(site.videosIconShown());
    }
}
