/*
 * Checks that a stored theme value of 1, written before launch, makes the browser start dark: the
 * no-devices dialog, the link long-press dialog, the mini controller, address-bar suggestions and
 * the tab manager. Each check follows the action that opened its screen, because dialog() always
 * reads the latest shown dialog.
 */
package com.garnevan.videocast;

import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.*;

import com.garnevan.videocast.multitab.TabManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static com.garnevan.videocast.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDarkThemeTest {
    @Rule
    public final SettingsScreens screens = new SettingsScreens();

    /** A user who chose the dark theme earlier opens the browser. */
    @Test
    public void dialogsTabScreenMiniControllerAndSuggestionsAreDark() throws InterruptedException {
        // The value is committed before startBrowser so MainActivity finds it on its first setup;
        // 1 is the theme index that SettingsScreenTest sees summarised as "Dark".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.prefs_app_theme_key), 1).commit();
        MainActivity main = startBrowser().get();
        shadowOf(main).clickMenuItem(R.id.media_route_menu_item_not_found);   // "no devices" dialog
        TypedValue light = new TypedValue();
        // resolveAttribute puts the boolean isLightTheme into data, so 0 means the dialog's theme
        // is not a light one.
        dialog().getContext().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);

        WebView tab = tab(main);
        // A SRC_ANCHOR hit test makes the long press look as if it landed on a link to the rule's
        // server, so the tab's listener opens a dialog.
        shadowOf(tab).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                screens.address + "page"));
        shadowOf(tab).getOnLongClickListener().onLongClick(tab);
        assertEquals(color(R.color.dialog_bg_dark), background(dialog().getWindow().getDecorView()));

        assertEquals(color(R.color.background_dark), background(main.findViewById(R.id.cast_mini_controller_fragment)));

        AutoCompleteTextView address = (AutoCompleteTextView) main.findViewById(R.id.et_search);
        address.setText("cat");
        ListAdapter suggestions = address.getAdapter();
        // Suggestions arrive asynchronously from the rule's server, so waitFor idles the main
        // looper until the adapter has rows.
        waitFor(() -> suggestions.getCount() > 0);
        // The throwaway FrameLayout serves as the parent for inflating row 0, which holds the
        // server's only suggestion.
        TextView title = (TextView) suggestions.getView(0, null, new FrameLayout(main)).findViewById(R.id.title);
        assertEquals("cat videos", title.getText().toString());
        // 0xFFFFFFFF is opaque white, the text colour on the dark background.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());

        main.findViewById(R.id.tab_num_container).performClick();
        TabManagerActivity tabs = openStarted(main, TabManagerActivity.class).get();
        // getCreatedFromResId gives the drawable resource the tab-count badge was inflated from.
        assertEquals(R.drawable.bd_number_tabs_white,
                shadowOf(tabs.findViewById(R.id.tab_num).getBackground()).getCreatedFromResId());
        assertEquals(color(R.color.background_dark), background(tabs.findViewById(R.id.items_list)));
    }
}
