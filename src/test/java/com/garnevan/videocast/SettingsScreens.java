/*
 * JUnit rule and static helpers shared by the settings tests. before() clears EventBus's default
 * instance by reflection, starts an HttpServer on a free loopback port, stores its base URL in
 * address and points SuggestionLoader at it through a system property; after() stops the server.
 * The helpers drive screens through Robolectric controllers: a screen is opened from the intent
 * its caller started last, results are handed back explicitly, and dialog lookups always read the
 * latest shown dialog.
 */
package com.garnevan.videocast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.garnevan.videocast.setting.SettingActivity;
import com.garnevan.videocast.suggestion.SuggestionLoader;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the screens. As a rule it plays the web on a loopback port (suggestions; any
 * .m3u8 is a stream) and starts each test on a new default event bus: the old one outlives a test,
 * with the screens earlier tests left open registered on it.
 */
final class SettingsScreens extends ExternalResource {
    /**
     * Lives for one test: created in before() and stopped in after().
     */
    private HttpServer web;
    String address;

    @Override
    protected void before() throws Exception {
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        // With the static field null, the next EventBus.getDefault() builds a new bus.
        defaultBus.set(null, null);
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith(".m3u8")) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
                // Length -1 sends headers with no body; the HLS content type is all that marks the
                // address as a stream.
                exchange.sendResponseHeaders(200, -1);
            } else {
                // Any other path gets the same JSON: query "cat" with the single suggestion "cat
                // videos", whatever was asked.
                byte[] suggestions = "[\"cat\",[\"cat videos\"]]".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, suggestions.length);
                exchange.getResponseBody().write(suggestions);
            }
            // Closing the exchange finishes the response.
            exchange.close();
        });
        web.start();
        address = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
        // Suggestion requests go to this server with the query appended after "?q=".
        System.setProperty(SuggestionLoader.URL_PROPERTY, address + "?q=");
    }

    @Override
    protected void after() {
        web.stop(0);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible in one call.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static ActivityController<MainActivity> startBrowser() {
        return open(MainActivity.class, null);
    }

    /** Opens the screen the caller started last. */
    static <T extends Activity> ActivityController<T> openStarted(Activity caller, Class<T> screen) {
        // Reading the next started intent consumes it, so repeated calls take the following one;
        // the assert checks it targets the expected screen before building it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Hands a finished screen's result back to its caller. */
    static void returnResult(Activity screen, Activity caller) {
        // Only a finishing screen has a result to deliver.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Opens the ⋮ menu and gives a row: 0 the navigator, 3 bookmarks, 6 settings. */
    static View menuRow(MainActivity main, int row) {
        shadowOf(main).clickMenuItem(R.id.action_show_menu);
        // The popup is shown through the main looper, so idling it lets the popup appear before
        // its list is read.
        ShadowLooper.idleMainLooper();
        // getChildAt counts the list's laid-out children, so the row must be one the popup has
        // drawn.
        return ((ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(row);
    }

    static void tapMenuRow(MainActivity main, int row) {
        menuRow(main, row).findViewById(R.id.action_name).performClick();
    }

    static ActivityController<SettingActivity> openSettings(ActivityController<MainActivity> browser) {
        // Row 6 starts SettingActivity, and the browser is paused and stopped as it would be
        // behind a new screen.
        tapMenuRow(browser.get(), 6);
        browser.pause().stop();
        return openStarted(browser.get(), SettingActivity.class);
    }

    static void back(ActivityController<SettingActivity> settings, ActivityController<MainActivity> browser) {
        // After the back press, settings is destroyed and the browser restarted and resumed, so it
        // picks up what changed.
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        browser.restart().resume();
    }

    static ListView preferenceList(SettingActivity settings) {
        return (ListView) fragment(settings).getView().findViewById(android.R.id.list);
    }

    private static PreferenceFragment fragment(SettingActivity settings) {
        // The preference fragment is the one placed in android.R.id.content.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static Preference pref(SettingActivity settings, int key) {
        return fragment(settings).findPreference(settings.getString(key));
    }

    static void tap(SettingActivity settings, int key) {
        ListView list = preferenceList(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the fragment's Preference for the key, so rows are
            // found by key rather than position.
            if (list.getAdapter().getItem(i) == pref(settings, key)) {
                // A null view with position and id i is enough for the list's item click listener.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails when no row holds the key's preference.
        throw new AssertionError("no row for " + settings.getString(key));
    }

    /** Picks an item of the latest single-choice dialog, then OK if it is open. */
    static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        // Dialogs that close when an item is picked skip the OK press.
        if (dialog().isShowing()) press(AlertDialog.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static CharSequence titleOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText();
    }

    /** Types a passcode and presses OK; gives the message shown. */
    static String enterPasscode(Activity screen, String passcode) {
        ((EditText) screen.findViewById(R.id.passcode_input)).setText(passcode);
        screen.findViewById(R.id.passcode_ok).performClick();
        return ((TextView) screen.findViewById(R.id.passcode_message)).getText().toString();
    }

    static WebView tab(MainActivity main) {
        // The shown tab is the first child of the launcher frame.
        return (WebView) ((FrameLayout) main.findViewById(R.id.launcher)).getChildAt(0);
    }

    static void typeInAddressBar(MainActivity main, String text) {
        EditText field = (EditText) main.findViewById(R.id.et_search);
        field.setText(text);
        // IME_ACTION_SEARCH submits the text as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Idles the main thread until the condition holds, at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 tries of 50 ms each, which makes the ten seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more so that a condition that never held fails the test.
        assertTrue(condition.getAsBoolean());
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    static int background(View view) {
        // The cast assumes the background is a plain ColorDrawable and throws otherwise.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
