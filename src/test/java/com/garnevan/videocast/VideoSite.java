package com.garnevan.videocast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garnevan.videocast.media.VideoListDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: every site on one loopback HTTP server (the suggestion service and the parsers' bases
 * point at it), and MainActivity, whose current tab the test "loads" by calling the tab's
 * WebViewClient as the web engine does.
 */
final class VideoSite extends ExternalResource {
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    HttpServer server;
    String base;
    String page;
    MainActivity activity;
    WebView tab;
    WebViewClient client;

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        page = base + "watch";
        System.setProperty("videocast.suggestions.url", base + "suggest?q=");
        System.setProperty("videocast.vimeo.url", base + "video/");
        System.setProperty("videocast.dailymotion.url", base + "cdn/manifest/video/");
    }

    @Override
    protected void after() {
        // The addresses stay on this machine: the next test points them at its own server.
        server.stop(0);
    }

    /** Serves body at /path with the given Content-Type, or none when type is null. */
    VideoSite serve(String path, String type, String body) {
        server.createContext("/" + path, exchange -> {
            hits.merge(path, 1, Integer::sum);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (type != null) {
                exchange.getResponseHeaders().set("Content-Type", type);
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return this;
    }

    int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Opens the app on page, as a link from another app does. */
    VideoSite open(String page) {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        // the receivers answer discovery
        shadowOf(Looper.getMainLooper()).idleFor(MediaRouter.DISCOVERY_DELAY_MS, TimeUnit.MILLISECONDS);
        tab = (WebView) ((FrameLayout) activity.findViewById(R.id.launcher)).getChildAt(0);
        client = shadowOf(tab).getWebViewClient();
        return this;
    }

    VideoSite open() {
        return open(page);
    }

    /** The engine loading the site's page, which requests the given paths of the site. */
    void loadPage(String... paths) {
        String[] urls = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            urls[i] = base + paths[i];
        }
        load(page, urls);
    }

    /** The engine loading page in the tab: started, each address requested, finished. */
    void load(String page, String... requests) {
        client.onPageStarted(tab, page, null);
        for (String url : requests) {
            request(url);
        }
        client.onPageFinished(tab, page);
        ShadowLooper.idleMainLooper();
    }

    WebResourceResponse request(String url) {
        return client.shouldInterceptRequest(tab, webRequest(url));
    }

    /** The engine asking whether the tab may follow a link to url; true means it is refused. */
    boolean follow(String url) {
        return client.shouldOverrideUrlLoading(tab, webRequest(url));
    }

    private static WebResourceRequest webRequest(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Cast: the stand-in receiver's route is selected and the video is in its queue. */
    boolean cast() {
        return "Living Room TV".equals(MediaRouter.getInstance(activity).getSelectedRoute().getName())
                && activity.castQueue.getQueueSize() > 0;
    }

    boolean videosIconShown() {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_show_videos_list).isVisible();
    }

    RecyclerView openVideosList() {
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_show_videos_list, 0);
        ShadowLooper.idleMainLooper();
        return videosList();
    }

    RecyclerView videosList() {
        VideoListDialog list = (VideoListDialog) activity.getSupportFragmentManager().findFragmentByTag("video_list_fg");
        return list == null ? null : (RecyclerView) list.getDialog().findViewById(R.id.items_list);
    }

    /** Runs the main looper until condition holds, failing after twenty seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** Lets background work that shows nothing when it ends finish: runs the main looper 300 ms. */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
