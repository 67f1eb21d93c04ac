package com.garnevan.videocast;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.garnevan.videocast.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsLaunchPromptTest {
    private static final String STORE_PAGE = "details?id=com.garnevan.videocast";

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    @Test
    public void firstLaunchRecordsTheFirstOpenAndLaterLaunchesAskForARating() {
        ActivityController<MainActivity> launch = startBrowser();
        // The default true makes this fail if the key was never written; it passes only once the
        // launch has stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(launch.get())
                .getBoolean(launch.get().getString(R.string.prefs_first_open_app_key), true));
        assertNull(ShadowDialog.getLatestDialog());

        launch = relaunch(launch);
        assertEquals("Rate this app", titleOf(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        // Null means the negative button started no activity.
        assertNull(shadowOf(launch.get()).getNextStartedActivity());

        launch = relaunch(launch);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://" + STORE_PAGE), shadowOf(launch.get()).getNextStartedActivity().getData());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no store app
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + STORE_PAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        // Only the https intent gets a resolver, which makes it the one the prompt can open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        launch = relaunch(launch);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(launch.get()).getNextStartedActivity().getData());
    }

    private static ActivityController<MainActivity> relaunch(ActivityController<MainActivity> launch) {
        // The old activity is torn down completely before a new one is built, so each launch reads
        // the stored prefs afresh.
        launch.pause().stop().destroy();
        return startBrowser();
    }
}
