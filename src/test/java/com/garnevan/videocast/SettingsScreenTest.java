/*
 * Exercises the settings screen and checks that each change reaches the browser: summaries and the
 * search engine, the new-video action, the dark theme, the homepage and its address rules, the ad
 * block, suggestion and auto-connect switches, and fullscreen. Each test opens settings from the ⋮
 * menu with openSettings and returns with back, which restarts and resumes the browser. A found
 * video is simulated by passing a .m3u8 address to the tab's WebViewClient.shouldInterceptRequest,
 * which the rule's server answers as a stream.
 */
package com.garnevan.videocast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.media.MediaRouter;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;

import com.garnevan.videocast.setting.SettingActivity;
import com.garnevan.videocast.suggestion.SearchSuggestionAdapter;
import com.garnevan.videocast.utils.AppUtils;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.garnevan.videocast.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    @Test
    public void everyPreferenceShowsItsSummaryAndTheChosenSearchEngineIsUsedByTheNextSearch() {
        ActivityController<MainActivity> browser = startBrowser();
        ActivityController<SettingActivity> settings = openSettings(browser);
        ListAdapter rows = preferenceList(settings.get()).getAdapter();
        assertEquals(14, rows.getCount());   // 10 preferences in 4 categories
        // Category rows have no key, so only keyed rows must have a summary, and change_passcode
        // is exempt.
        for (int i = 0; i < rows.getCount(); i++) {
            Preference row = (Preference) rows.getItem(i);
            assertTrue(row.getTitle().toString(), row.getKey() == null || row.getSummary() != null
                    || row.getKey().equals("change_passcode"));
        }
        // With nothing stored, the theme reads Light and change-passcode is disabled because no
        // passcode is set.
        assertEquals("Light", pref(settings.get(), R.string.prefs_app_theme_key).getSummary());
        assertFalse(pref(settings.get(), R.string.prefs_change_passcode_key).isEnabled());

        tap(settings.get(), R.string.prefs_search_engine_key);
        // Item 5 of the engine list is the one summarised as DuckDuckGo.
        choose(5);
        assertEquals("DuckDuckGo", pref(settings.get(), R.string.prefs_search_engine_key).getSummary());
        back(settings, browser);

        typeInAddressBar(browser.get(), "red cats");
        // The next search goes to the chosen engine, with the space of "red cats" encoded as '+'.
        assertEquals("https://duckduckgo.com/?q=red+cats", shadowOf(tab(browser.get())).getLastLoadedUrl());
    }

    @Test
    public void castAtOnceCastsTheNextFoundVideo() throws InterruptedException {
        ActivityController<MainActivity> browser = startBrowser();
        MainActivity main = browser.get();
        // With the default new-video action, a found stream raises a "Video found" dialog.
        findVideo(main, screens.address + "first.m3u8", () -> dialog() != null && dialog().isShowing());
        assertEquals("Video found", titleOf(dialog()));
        dialog().dismiss();

        ActivityController<SettingActivity> settings = openSettings(browser);
        tap(settings.get(), R.string.prefs_new_video_action_key);
        // Item 1 of the action list is the one summarised as "Cast it right away".
        choose(1);
        assertEquals("Cast it right away", pref(settings.get(), R.string.prefs_new_video_action_key).getSummary());
        back(settings, browser);

        String second = screens.address + "second.m3u8";
        // The wait ends when the remote media client reports the second address as its content id.
        findVideo(main, second, () -> second.equals(playingOnTheTv()));
        // Counting every dialog shown, not just the latest, proves that the second video raised no
        // new "Video found" dialog: the only one is from the first video.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "Video found".equals(titleOf((AlertDialog) d))).count());
    }

    @Test
    public void darkThemeRecreatesSettingsAndTheBrowserKeepingEveryTab() {
        ActivityController<MainActivity> browser = startBrowser();
        MainActivity main = browser.get();
        main.findViewById(R.id.tab_num_container).performClick();
        // Hands the tab manager's result straight to the browser; the add_new_tab action makes a
        // second tab the one shown.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("tab_action", "add_new_tab"));
        // Kept so the test can check that this same WebView survives the theme change.
        WebView second = tab(main);
        ActivityController<SettingActivity> settings = openSettings(browser);
        tap(settings.get(), R.string.prefs_app_theme_key);
        choose(1);

        assertEquals("Dark", pref(settings.get(), R.string.prefs_app_theme_key).getSummary());
        // The settings window itself switches to the dark background at once, before going back.
        assertEquals(color(R.color.background_dark), background(settings.get().getWindow().getDecorView()));
        back(settings, browser);
        // Read again from the controller so the checks run on the activity it now holds after the
        // theme change.
        main = browser.get();
        assertEquals("2", ((TextView) main.findViewById(R.id.tab_num)).getText().toString());
        // assertSame proves the very same WebView object is shown, so the tab is carried over
        // rather than built again.
        assertSame(second, tab(main));
        // The search bar and the white menu icon are what the dark theme uses in the browser.
        assertEquals(color(R.color.primary_light), background(main.findViewById(R.id.search_bar)));
        assertEquals(R.drawable.ic_menu_3dots_white, shadowOf(shadowOf(main).getOptionsMenu()
                .findItem(R.id.action_show_menu).getIcon()).getCreatedFromResId());
    }

    @Test
    public void customHomepageOpensFromTheHomeButton() {
        ActivityController<MainActivity> browser = startBrowser();
        ActivityController<SettingActivity> settings = openSettings(browser);
        assertEquals("Default", pref(settings.get(), R.string.prefs_homepage_key).getSummary());
        editHomepage(settings.get()).setText("news.example.com");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://news.example.com", pref(settings.get(), R.string.prefs_homepage_key).getSummary());
        back(settings, browser);

        // The home button sits on row 0 of the ⋮ menu.
        menuRow(browser.get(), 0).findViewById(R.id.img_homepage).performClick();
        assertEquals("http://news.example.com", shadowOf(tab(browser.get())).getLastLoadedUrl());
    }

    @Test
    public void homepageAddressRules() {
        ActivityController<MainActivity> browser = startBrowser();
        // A page is loaded first so the neutral button has a current address to copy into the
        // field.
        typeInAddressBar(browser.get(), "http://example.com/news");
        SettingActivity settings = openSettings(browser).get();
        EditText address = editHomepage(settings);
        Button ok = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        address.setText("localhost");
        // "localhost" leaves OK disabled, while "mysite.org" enables it.
        assertFalse(ok.isEnabled());
        address.setText("my site.org");
        // Spaces are dropped from the field as the text is set.
        assertEquals("mysite.org", address.getText().toString());
        assertTrue(ok.isEnabled());
        // The neutral button fills the field with the current tab's address.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("http://example.com/news", address.getText().toString());
        // "Default" is accepted and saved as the bundled asset page, not as a web address.
        address.setText("Default");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals("file:///android_asset/HOME_PAGE.html",
                PreferenceManager.getDefaultSharedPreferences(settings).getString("homepage", null));
    }

    @Test
    public void switchesTakeEffectInTheBrowserAtOnce() {
        ActivityController<MainActivity> browser = startBrowser();
        MainActivity main = browser.get();
        String ad = "http://ads.doubleclick.net/banner.png";
        WebViewClient client = shadowOf(tab(main)).getWebViewClient();
        // A non-null response means the ad block replaced the request to the ad host.
        assertNotNull(client.shouldInterceptRequest(tab(main), ad));
        AutoCompleteTextView address = (AutoCompleteTextView) main.findViewById(R.id.et_search);
        assertTrue(address.getAdapter() instanceof SearchSuggestionAdapter);

        ActivityController<SettingActivity> settings = openSettings(browser);
        // Each tap toggles one switch; ad block and suggestions start on, as the asserts above
        // show.
        tap(settings.get(), R.string.prefs_using_ad_block_key);
        tap(settings.get(), R.string.prefs_use_search_suggestion_key);
        tap(settings.get(), R.string.prefs_auto_connect_key);
        back(settings, browser);

        // The same client and address field are checked again, so the switches take effect without
        // the tab or field being replaced.
        assertNull(client.shouldInterceptRequest(tab(main), ad));
        assertNull(address.getAdapter());
        // Auto-connect happens on the main looper after a delay; advancing it by one second lets
        // the route be selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Living Room TV", MediaRouter.getInstance(main).getSelectedRoute().getName());
    }

    @Test
    public void fullscreenHidesTheStatusBarAtOnce() {
        ActivityController<MainActivity> browser = startBrowser();
        assertFalse(fullscreen(browser.get()));
        ActivityController<SettingActivity> settings = openSettings(browser);
        tap(settings.get(), R.string.prefs_fullscreen_mode_key);
        // The flag is set on the settings window at once and on the browser behind it without
        // going back.
        assertTrue(fullscreen(settings.get()));
        assertTrue(fullscreen(browser.get()));
    }

    private static boolean fullscreen(Activity activity) {
        // Reads the FLAG_FULLSCREEN bit of the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Opens the home page dialog, picks a custom page and opens its address field. */
    private static EditText editHomepage(SettingActivity settings) {
        tap(settings, R.string.prefs_homepage_key);
        // dialog() is read again after each click because each step may show a new latest dialog;
        // the second dialog's appcompat custom frame holds the address field as its first child.
        dialog().findViewById(R.id.custom_layout).performClick();
        dialog().findViewById(R.id.pick_homepage).performClick();
        return (EditText) ((ViewGroup) dialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    /** The page asks for a stream; its client checks it off the main thread and reports a video. */
    private static void findVideo(MainActivity main, String url, BooleanSupplier shown) throws InterruptedException {
        // The returned response is ignored; only the detection the call triggers matters here.
        shadowOf(tab(main)).getWebViewClient().shouldInterceptRequest(tab(main), url);
        waitFor(shown);
    }

    private static String playingOnTheTv() {
        RemoteMediaClient tv = AppUtils.getRemoteMediaClient();
        // Null when there is no remote client or no media loaded, so a wait condition built on it
        // just stays false.
        return tv == null || tv.getMediaInfo() == null ? null : tv.getMediaInfo().getContentId();
    }
}
