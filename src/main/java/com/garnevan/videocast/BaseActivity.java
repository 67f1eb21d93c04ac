package com.garnevan.videocast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.WindowManager;

import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.setting.AppPreferences;

/**
 * Base of the app's themed screens. onCreate injects settings and reads the theme (1 is dark)
 * and the full-screen setting before the window is made, so the dark style applies from the
 * first frame. The theme hooks run once the subclass has its views (onPostCreate) and its menu
 * (onCreateOptionsMenu); each one does nothing here.
 */
public class BaseActivity extends AppCompatActivity {

    protected AppPreferences settings;

    /**
     * The theme read when this activity was created; a later change in settings leaves it as it
     * is until the activity is recreated.
     */
    protected int theme;

    protected boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VideoCastApp.getComponent().inject(this);
        theme = settings.getAppTheme();
        fullScreen = settings.isFullscreenMode();
        // setTheme must come before the window decor is made in super.onCreate.
        applyDarkTheme();
        super.onCreate(savedInstanceState);
        applyFullScreen();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyBaseLayout();
    }

    /**
     * Subclasses keep their menu before calling this, so the menu hooks can reach its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        applyMenuTheme();
        setupMenu();
        return show;
    }

    /**
     * Shows the status bar, or hides it when fullScreen is set.
     */
    protected void applyFullScreen() {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void applyDarkTheme() {
        if (theme == 1) {
            setTheme(R.style.AppDarkTheme);
        }
    }

    /**
     * Runs the layout hooks once the content view is set and bound.
     */
    protected void applyBaseLayout() {
        applyDarkBackground();
        applyTheme();
        onLayoutReady();
    }

    protected void applyDarkBackground() {
    }

    protected void applyTheme() {
    }

    protected void onLayoutReady() {
    }

    protected void applyMenuTheme() {
    }

    protected void setupMenu() {
    }
}
