/*
 * Wraps the app's default SharedPreferences with typed getters and setters for each setting,
 * resolving most keys from string resources through the stored Context and using fixed literal
 * keys for the rewarded-ads, rate, launch and prompt values. Every setter goes through one of the
 * save helpers, which edit a single key and call apply(), so a getter called afterwards in the
 * same process sees the new value. Getters supply a default when a key was never written. The
 * search engine, new video action and app theme getters also accept a value stored as a String,
 * parse it and write it back as an int. getSearchUrl chains getSearchEngine into
 * getSearchUrlForEngine.
 */
package com.garnevan.videocast.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garnevan.videocast.R;

public class AppPreferences {

    /**
     * Default shared preferences of the given Context; any other code reading the default
     * preferences file sees the same values.
     */
    @NonNull
    private final SharedPreferences prefs;
    /**
     * Used to resolve preference keys from string resources on every read and write.
     */
    @NonNull
    private final Context context;

    /**
     * Package-private, so code outside this package gets instances through AppPreferencesFactory.
     */
    AppPreferences(@NonNull Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Each helper opens its own editor for one key; apply() updates the in-memory values at once
     * and writes to disk in the background.
     */
    private void saveInt(@NonNull final String key, final int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void saveLong(@NonNull final String key, final long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Passing null as the value removes the key, so a later getHomepage falls back to its default.
     */
    private void saveString(@NonNull String key, @Nullable String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void saveBoolean(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setFirstInstalledVersion(int firstInstalledVersion) {
        saveInt(context.getString(R.string.prefs_first_installed_version_key), firstInstalledVersion);
    }

    /**
     * Literal key rather than a resource, shared with getRewardedAdsTime.
     */
    public void setRewardedAdsTime(long time) {
        saveLong("show_rewarded_ads_time_key", time);
    }

    public void setHomepage(String url) {
        saveString(context.getString(R.string.prefs_homepage_key), url);
    }

    public void setRequestDesktopSite(boolean request) {
        saveBoolean(context.getString(R.string.prefs_request_desktop_site_key), request);
    }

    /**
     * Stays true until clearFirstOpen stores false under the same key.
     */
    public boolean isFirstOpenApp() {
        return prefs.getBoolean(context.getString(R.string.prefs_first_open_app_key), true);
    }

    public void clearFirstOpen() {
        saveBoolean(context.getString(R.string.prefs_first_open_app_key), false);
    }

    public void setLastInstalledVersion(int lastInstalledVersion) {
        saveInt(context.getString(R.string.prefs_last_installed_version_key), lastInstalledVersion);
    }

    public void setSavePasscode(String savePasscode) {
        saveString(context.getString(R.string.prefs_save_passcode_key), savePasscode);
    }

    public void setUsePasscode(boolean usePasscode) {
        saveBoolean(context.getString(R.string.prefs_use_passcode_key), usePasscode);
    }


    public void setShowRewardedAds(boolean showRewardedAds) {
        saveBoolean("show_rewarded_ads_key", showRewardedAds);
    }

    public boolean isRequestDesktopSite() {
        return prefs.getBoolean(context.getString(R.string.prefs_request_desktop_site_key), false);
    }

    public int getFirstInstalledVersion() {
        // -1 marks a version that was never stored, and it cannot be confused with a real version
        // code.
        return prefs.getInt(context.getString(R.string.prefs_first_installed_version_key), -1);
    }

    public void setSearchEngine(int searchEngine) {
        saveInt(context.getString(R.string.prefs_search_engine_key), searchEngine);
    }

    public int getLastInstalledVersion() {
        return prefs.getInt(context.getString(R.string.prefs_last_installed_version_key), -1);
    }

    public void setNewVideoAction(int newVideoAction) {
        saveInt(context.getString(R.string.prefs_new_video_action_key), newVideoAction);
    }

    public void setAppTheme(int appTheme) {
        saveInt(context.getString(R.string.prefs_app_theme_key), appTheme);
    }

    public boolean isUsingAdBlock() {
        return prefs.getBoolean(context.getString(R.string.prefs_using_ad_block_key), true);
    }

    /**
     * For example, stored engine 5 yields the DuckDuckGo prefix, and the caller appends the query
     * text after the trailing '='.
     */
    public String getSearchUrl() {
        return getSearchUrlForEngine(getSearchEngine());
    }

    public String getSearchUrlForEngine(int engine) {
        switch (engine) {
            // default sits on the same branch as case 0, so any index outside 0..7, such as -1 or
            // 8, returns the Google prefix.
            default:
            case 0:
                return "https://www.google.com/search?q=";
            case 1:
                return "https://search.yahoo.com/search?p=";
            case 2:
                return "http://www.bing.com/search?q=";
            case 3:
                return "https://yandex.ru/search/?text=";
            case 4:
                return "http://www.baidu.com/s?wd=";
            case 5:
                return "https://duckduckgo.com/?q=";
            case 6:
                return "http://www.ask.com/web?adt=1&Q=";
            case 7:
                return "https://startpage.com/do/search?query=";
        }
    }

    public int getSearchEngine() {
        int searchEngine;
        // getInt throws when the entry under this key is a String; the catch then reads it as a
        // String and parses it, so "3" becomes 3. A non-numeric string makes parseInt throw
        // NumberFormatException out of this method.
        try {
            searchEngine = prefs.getInt(context.getString(R.string.prefs_search_engine_key), 0);
        } catch (Exception e) {
            //could throw class cast exception since previous versions saved it as string
            searchEngine = Integer.parseInt(prefs.getString(context.getString(R.string.prefs_search_engine_key), "0"));
            // Rewriting under the same key replaces the String entry with an int, so the next call
            // succeeds in the try block.
            setSearchEngine(searchEngine);
        }
        return searchEngine;
    }

    public String getHomepage() {
        // The bundled asset page is the default; SettingsFragment compares against this same
        // literal to tell the default homepage from a custom one.
        return prefs.getString(context.getString(R.string.prefs_homepage_key), "file:///android_asset/HOME_PAGE.html");
    }

    public int getNewVideoAction() {
        int newVideoAction;
        try {
            // Same String-to-int fallback and rewrite as getSearchEngine, with 0 as the default.
            newVideoAction = prefs.getInt(context.getString(R.string.prefs_new_video_action_key), 0);
        } catch (Exception e) {
            //could throw class cast exception since previous versions saved it as string
            newVideoAction = Integer.parseInt(prefs.getString(context.getString(R.string.prefs_new_video_action_key), "0"));
            setNewVideoAction(newVideoAction);
        }
        return newVideoAction;
    }

    public boolean isAutoConnect() {
        return prefs.getBoolean(context.getString(R.string.prefs_auto_connect_key), false);
    }

    public boolean isUsePasscode() {
        return prefs.getBoolean(context.getString(R.string.prefs_use_passcode_key), false);
    }

    public String getSavePasscode() {
        return prefs.getString(context.getString(R.string.prefs_save_passcode_key), "");
    }

    public boolean isFullscreenMode() {
        return prefs.getBoolean(context.getString(R.string.prefs_fullscreen_mode_key), false);
    }

    public int getAppTheme() {
        int appTheme;
        try {
            // Same String-to-int fallback and rewrite as getSearchEngine; SettingActivity treats
            // the value 1 as the dark theme.
            appTheme = prefs.getInt(context.getString(R.string.prefs_app_theme_key), 0);
        } catch (Exception e) {
            //could throw class cast exception since previous versions saved it as string
            appTheme = Integer.parseInt(prefs.getString(context.getString(R.string.prefs_app_theme_key), "0"));
            setAppTheme(appTheme);
        }
        return appTheme;
    }

    public boolean isUseSearchSuggestion() {
        return prefs.getBoolean(context.getString(R.string.prefs_use_search_suggestion_key), true);
    }

    public boolean isShowRewardedAds() {
        return prefs.getBoolean("show_rewarded_ads_key", false);
    }

    public long getRewardedAdsTime() {
        // Returns 0 when no time has been saved.
        return prefs.getLong("show_rewarded_ads_time_key", 0);
    }

    /**
     * -1 means no rate status has been stored yet.
     */
    public int getRateStatus() {
        return prefs.getInt("rate_status_key", -1);
    }

    public void setRateStatus(int rateStatus) {
        saveInt("rate_status_key", rateStatus);
    }

    public int getLaunchCount() {
        return prefs.getInt("launch_count_key", 0);
    }

    public void setPromptCounter(int promptCounter) {
        saveInt("prompt_counter_key", promptCounter);
    }
}
