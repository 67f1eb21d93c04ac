/*
 * Checks the state the app starts in. A launcher intent leaves one tab showing the bundled home
 * page with the home layout visible. A VIEW intent loads its address in the current tab. A second
 * VIEW intent delivered to the running activity reuses that same WebView instead of opening a tab.
 */
package com.garnevan.videocast;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String HOME = "file:///android_asset/HOME_PAGE.html";

    /**
     * The current tab is read as the first child of the launcher frame; the cast fails if that
     * child is not a WebView.
     */
    private static WebView currentTab(MainActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.launcher)).getChildAt(0);
    }

    @Test
    public void startsOnTheHomePageWithOneTab() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertEquals("1", ((TextView) activity.findViewById(R.id.tab_num)).getText().toString());
        // The shadow records the last address passed to loadUrl, so this checks what the tab was
        // asked to load, not what it rendered.
        assertEquals(HOME, shadowOf(currentTab(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_page_layout).getVisibility());
    }

    @Test
    public void linkFromAnotherAppLoadsInTheCurrentTab() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/first"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view).setup();
        WebView tab = currentTab(controller.get());
        assertEquals("http://example.com/first", shadowOf(tab).getLastLoadedUrl());

        // Delivers the intent to the existing activity through onNewIntent, not by creating a new
        // one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/second")));

        // The same WebView instance, together with the counter still at "1", shows that no second
        // tab was made.
        assertEquals(tab, currentTab(controller.get()));
        assertEquals("http://example.com/second", shadowOf(tab).getLastLoadedUrl());
        assertEquals("1", ((TextView) controller.get().findViewById(R.id.tab_num)).getText().toString());
    }
}
