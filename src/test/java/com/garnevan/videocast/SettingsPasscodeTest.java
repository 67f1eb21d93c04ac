/*
 * Tests the passcode settings end to end: turning the passcode on, the unlock screen that guards
 * bookmarks, and changing or turning it off, which both ask for the current passcode first. Every
 * sub-screen follows the same order: tap the preference or menu row, open the intent the caller
 * started, enter passcodes, then hand the result back with returnResult. The caller acts on the
 * outcome only after it receives that result.
 */
package com.garnevan.videocast;

import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.garnevan.videocast.bookmark.BookmarkActivity;
import com.garnevan.videocast.setting.SettingActivity;
import com.garnevan.videocast.setting.passcode.PassCodeManageActivity;
import com.garnevan.videocast.setting.passcode.PassCodeUnlockActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.garnevan.videocast.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPasscodeTest {
    /**
     * Texts read from R.id.passcode_message; enterPasscode returns that text so the tests can
     * compare it with these.
     */
    private static final String WRONG = "Wrong passcode";
    private static final String EMPTY = "The passcode is empty";

    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    @Test
    public void passcodeGuardsTheBookmarks() {
        ActivityController<MainActivity> browser = startBrowser();
        ActivityController<SettingActivity> settings = openSettings(browser);
        // turnOn leaves the settings with passcode 1234, which both tests depend on later.
        turnOn(settings.get(), "1234");
        assertTrue(((CheckBoxPreference) pref(settings.get(), R.string.prefs_use_passcode_key)).isChecked());
        assertTrue(pref(settings.get(), R.string.prefs_change_passcode_key).isEnabled());
        back(settings, browser);

        MainActivity main = browser.get();
        // With a passcode set, the bookmarks row starts PassCodeUnlockActivity instead of
        // BookmarkActivity.
        tapMenuRow(main, 3);
        PassCodeUnlockActivity unlock = openStarted(main, PassCodeUnlockActivity.class).get();
        assertEquals(WRONG, enterPasscode(unlock, "4321"));
        assertEquals(EMPTY, enterPasscode(unlock, ""));
        // A wrong or empty entry keeps the unlock screen open; only the right passcode finishes
        // it, which returnResult then asserts.
        assertFalse(unlock.isFinishing());
        enterPasscode(unlock, "1234");
        // The browser starts BookmarkActivity only after it receives the unlock result.
        returnResult(unlock, main);
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingOrTurningItOffAsksForTheCurrentPasscode() {
        ActivityController<MainActivity> browser = startBrowser();
        ActivityController<SettingActivity> screen = openSettings(browser);
        SettingActivity settings = screen.get();
        turnOn(settings, "1234");

        // Changing takes two entries on one screen: first the current passcode, then the new one,
        // with the prompt switching between them.
        tap(settings, R.string.prefs_change_passcode_key);
        PassCodeManageActivity change = openStarted(settings, PassCodeManageActivity.class).get();
        assertEquals(WRONG, enterPasscode(change, "5678"));
        enterPasscode(change, "1234");
        assertEquals("Enter a new passcode", ((TextView) change.findViewById(R.id.passcode_prompt)).getText().toString());
        assertEquals(EMPTY, enterPasscode(change, ""));
        enterPasscode(change, "5678");
        returnResult(change, settings);

        // Tapping the checked switch does not clear it at once; it opens the manage screen, which
        // now accepts only 5678, so the old 1234 fails.
        tap(settings, R.string.prefs_use_passcode_key);
        PassCodeManageActivity off = openStarted(settings, PassCodeManageActivity.class).get();
        assertEquals(WRONG, enterPasscode(off, "1234"));
        assertFalse(off.isFinishing());
        enterPasscode(off, "5678");
        returnResult(off, settings);
        assertFalse(((CheckBoxPreference) pref(settings, R.string.prefs_use_passcode_key)).isChecked());
        assertFalse(pref(settings, R.string.prefs_change_passcode_key).isEnabled());
        back(screen, browser);

        // With the passcode off, the bookmarks row starts BookmarkActivity directly, with no
        // unlock screen.
        tapMenuRow(browser.get(), 3);
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(browser.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Turns the passcode on with a new passcode. */
    private static void turnOn(SettingActivity settings, String passcode) {
        // Tapping the unchecked switch opens the manage screen, where a single entry sets the new
        // passcode, unlike the two entries of the change flow.
        tap(settings, R.string.prefs_use_passcode_key);
        PassCodeManageActivity manage = openStarted(settings, PassCodeManageActivity.class).get();
        enterPasscode(manage, passcode);
        returnResult(manage, settings);
    }
}
