/*
 * Hosts SettingsFragment in the window content and reacts to settings changes posted on the
 * default EventBus. It registers in onCreate and unregisters in onDestroy. A SettingChangeEvent
 * for fullscreen mode is applied live, and a plain String event carrying the theme key recreates
 * the activity. theme, settings and fullScreen are fields inherited from BaseActivity.
 */
package com.garnevan.videocast.setting;

import android.app.Activity;
import android.os.Bundle;

import com.garnevan.videocast.BaseActivity;
import com.garnevan.videocast.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity {
    /**
     * This is the same default bus SettingsFragment posts to, so its events reach this activity
     * without any other wiring.
     */
    private EventBus eventBus = EventBus.getDefault();

    @Override
    protected void applyBaseLayout(){}

    @Override
    protected void applyDarkTheme() {
        // Only the value 1 switches to the dark settings style; any other value keeps the default
        // style.
        if(theme == 1) {
            setTheme(R.style.SettingDarkTheme);
        }
    }

    @Override
    protected void applyDarkBackground() {
        if(theme == 1){
            getWindow().setBackgroundDrawableResource(R.color.background_dark);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so that the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both @Subscribe methods below start receiving events from here on, each by its parameter
        // type, until onDestroy unregisters this activity.
        eventBus.register(this);
        overridePendingTransition(R.anim.slide_in_from_right,R.anim.fade_out_scale);
        // Read before applyDarkBackground, which checks theme to pick the window background.
        theme = settings.getAppTheme();
        applyDarkBackground();
        //check for bundle is null in case activity destroyed and recreated
        if (savedInstanceState == null) {
            // On recreation, for example after a theme change, the FragmentManager restores the
            // existing fragment; adding it again would stack a second copy.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * SettingChangeEvent is also posted for auto connect, ad block and search suggestion; those
     * keys pass through this handler without effect.
     */
    @Subscribe
    public void onSettingsChanged(SettingsFragment.SettingChangeEvent event) {
        String key = event.getKey();
        Object value = event.getValue();

        //re-apply current fullscreen mode
        if (key.equals(getString(R.string.prefs_fullscreen_mode_key)) && value instanceof Boolean) {
            // The Boolean is unboxed into the inherited flag before applyFullScreen reads it.
            fullScreen = (boolean) value;
            applyFullScreen();
        }
    }

    /**
     * Plain String posts from the search engine, new video action and app theme dialogs all arrive
     * here; only the theme key leads to recreate(), which runs onCreate again so the new theme is
     * read.
     */
    @Subscribe
    public void onSettingsChanged(String key) {
        //recreate activity if app theme changed
        if (key.equals(getString(R.string.prefs_app_theme_key))) {
            recreate();
        }
    }
}
