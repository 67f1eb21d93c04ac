/*
 * Checks the tab screen opened from the tab counter: its titles and thumbnails, switching to a
 * tapped tab, closing one or all tabs, and desktop mode following the shown tab. The screen is
 * started from the browser's own request, and its result is delivered back. Every round trip
 * therefore goes through the browser's result handling.
 */
package com.garnevan.videocast;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.garnevan.videocast.multitab.TabManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.time.Duration;

import static com.garnevan.videocast.BrowserPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTabsTest {
    /**
     * Shared by the helpers: tabScreen sets shown, and backToBrowser needs it to address the
     * result, so a screen must come from tabScreen.
     */
    private MainActivity main;
    private IntentForResult shown;

    /** Taps the tab counter and starts the tab screen the browser asked for. */
    private TabManagerActivity tabScreen() {
        main.findViewById(R.id.tab_num_container).performClick();
        shown = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(TabManagerActivity.class, shown.intent).setup().get();
    }

    private void backToBrowser(TabManagerActivity screen) {
        // Tab taps, menu items and back must each finish the screen.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(shown.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void menu(int id) {
        TabManagerActivity screen = tabScreen();
        shadowOf(screen).clickMenuItem(id);
        backToBrowser(screen);
    }

    private static View row(TabManagerActivity screen, int position, int id) {
        // Rows are read by child index, which matches tab position while the short list is
        // unscrolled.
        return ((RecyclerView) screen.findViewById(R.id.items_list)).getChildAt(position).findViewById(id);
    }

    @Test
    public void theTabScreenListsTheTabsAndShowsTheOneTapped() throws Exception {
        main = start();
        WebView home = tab(main);
        open(home, HOME);
        File saved = new File(main.getFilesDir(), "home_page_thumb.png");
        // the home page is drawn half a second after it loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // await keeps idling until the home page's thumbnail file appears.
        await(saved::exists);
        // The added tab becomes current and loads HOME.
        menu(R.id.action_add);
        assertEquals("2", text(main, R.id.tab_num));
        assertEquals(HOME, loaded(main));
        open(tab(main), "http://a.test/1");

        TabManagerActivity screen = tabScreen();
        assertEquals("2", text(screen, R.id.tab_num));
        // The home tab's title is its URL. Only its row shows the saved thumbnail, sized like the
        // file, and only it has no background.
        assertEquals(HOME, ((TextView) row(screen, 0, R.id.tab_title)).getText());
        assertEquals("http://a.test/1", ((TextView) row(screen, 1, R.id.tab_title)).getText());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) row(screen, 0, R.id.tab_thumb)).getDrawable()).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(file.getWidth() + "x" + file.getHeight(), thumb.getWidth() + "x" + thumb.getHeight());
        assertNull(row(screen, 0, R.id.tab_thumb).getBackground());
        assertNotNull(row(screen, 1, R.id.tab_thumb).getBackground());

        // Tapping a thumbnail finishes the screen and shows that tab, with the home page layout
        // visible.
        row(screen, 0, R.id.tab_thumb).performClick();
        backToBrowser(screen);
        assertSame(home, tab(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_page_layout).getVisibility());
        screen = tabScreen();
        // Leaving the screen with back keeps the same tab.
        screen.onBackPressed();
        backToBrowser(screen);
        assertSame(home, tab(main));
    }

    @Test
    public void closingTabsOrClearingAllLeavesAHomeTab() {
        main = start();
        WebView first = tab(main);
        open(first, "http://a.test/1");
        menu(R.id.action_add);
        TabManagerActivity screen = tabScreen();
        // Closing the second tab, which is current, leaves one tab, and the browser returns to the
        // first.
        row(screen, 1, R.id.tab_close).performClick();
        assertEquals("1", text(screen, R.id.tab_num));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.items_list)).getAdapter().getItemCount());
        screen.onBackPressed();
        backToBrowser(screen);
        assertEquals("1", text(main, R.id.tab_num));
        assertSame(first, tab(main));

        screen = tabScreen();
        // Closing the last tab puts a fresh WebView on HOME in its place.
        row(screen, 0, R.id.tab_close).performClick();
        backToBrowser(screen);
        assertEquals("1", text(main, R.id.tab_num));
        assertNotSame(first, tab(main));
        assertEquals(HOME, loaded(main));

        menu(R.id.action_add);
        WebView second = tab(main);
        // Clear all likewise leaves one new tab on HOME.
        menu(R.id.action_clear_all);
        assertEquals("1", text(main, R.id.tab_num));
        assertNotSame(second, tab(main));
        assertEquals(HOME, loaded(main));
    }

    @Test
    public void desktopModeSwitchesTheCurrentTabAndAnotherWhenShown() {
        // The user agent that desktop mode sets.
        String desktop = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        main = start();
        WebView first = tab(main);
        open(first, "http://a.test/1");
        menu(R.id.action_add);
        open(tab(main), "http://b.test/2");

        // Row 1 names the mode to switch to. Tapping it gives the current tab the desktop agent
        // and one reload, stores the choice, and leaves the other tab alone.
        assertEquals("Desktop site", ((TextView) menuRow(main, 1)).getText());
        menuRow(main, 1).performClick();
        assertEquals(desktop, tab(main).getSettings().getUserAgentString());
        assertEquals(1, shadowOf(tab(main)).getReloadInvocations());
        assertNotEquals(desktop, first.getSettings().getUserAgentString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("request_desktop_site", false));
        assertEquals("Mobile site", ((TextView) menuRow(main, 1)).getText());

        TabManagerActivity screen = tabScreen();
        // The stored choice reaches the first tab once it is shown again.
        row(screen, 0, R.id.tab_thumb).performClick();
        backToBrowser(screen);
        assertSame(first, tab(main));
        assertEquals(desktop, first.getSettings().getUserAgentString());
    }
}
