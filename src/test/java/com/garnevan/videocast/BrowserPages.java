/*
 * Shared steps for the browser tests: start MainActivity in a window Robolectric treats as
 * visible, find the shown tab and the menu rows, simulate page loads by calling a tab's clients,
 * wait on conditions while idling the main looper, and serve pages from a loopback site. Page
 * state comes from pushed history entries and client calls rather than from real loading.
 */
package com.garnevan.videocast;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser tests' common steps; the web engine's part is played by calling a tab's clients. */
final class BrowserPages {
    /**
     * The bundled page that a new or replacement tab loads, as the tab tests check.
     */
    static final String HOME = "file:///android_asset/HOME_PAGE.html";

    /** The browser in a shown window: Robolectric's stays GONE to its views, so no drop-down shows. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        View decor = activity.getWindow().getDecorView();
        // The private field is set by name through reflection, so it must exist in the Android
        // framework that Robolectric runs. The requested layout and the 100 ms idle then lay the
        // views out, so list rows exist.
        ReflectionHelpers.setField(decor.getViewRootImpl(), "mAppVisible", true);
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    static WebView tab(MainActivity activity) {
        // Returns the launcher frame's first child. It changes when tabs switch, so fetch it again
        // rather than keeping an old reference.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.launcher)).getChildAt(0);
    }

    static String loaded(MainActivity activity) {
        // Returns the last URL passed to loadUrl, not pages simulated with open.
        return shadowOf(tab(activity)).getLastLoadedUrl();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Opens the ⋮ popup and gives its row at position. */
    static View menuRow(MainActivity activity, int position) {
        // Every call opens a fresh popup. The idle lays it out so that its rows exist as children.
        shadowOf(activity).clickMenuItem(R.id.action_show_menu);
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((ListView) popup.getContentView()).getChildAt(position);
    }

    static void start(WebView tab, String url) {
        // The pushed entry is what tab.getUrl, back and forward use. The clients then hear the
        // page start and a first progress of 10.
        shadowOf(tab).pushEntryToHistory(url);
        shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
        shadowOf(tab).getWebChromeClient().onProgressChanged(tab, 10);
    }

    static void finish(WebView tab) {
        // The idle runs whatever the browser posted when the page finished.
        shadowOf(tab).getWebChromeClient().onProgressChanged(tab, 100);
        shadowOf(tab).getWebViewClient().onPageFinished(tab, tab.getUrl());
        ShadowLooper.idleMainLooper();
    }

    static void open(WebView tab, String url) {
        start(tab, url);
        finish(tab);
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // A condition that is already true returns at once. Otherwise each round sleeps 10 ms and
        // idles, failing with "timed out" after about five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A loopback site answering under path with status and body. */
    static HttpServer serve(String path, int status, String body) throws Exception {
        // Port 0 picks a free port, which address reads back. The declared length is the body's
        // UTF-8 byte count, so non-ASCII text goes out in full.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, body.getBytes("UTF-8").length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes("UTF-8"));
            }
        });
        site.start();
        return site;
    }

    static String address(HttpServer site, String path) {
        return "http://127.0.0.1:" + site.getAddress().getPort() + path;
    }
}
