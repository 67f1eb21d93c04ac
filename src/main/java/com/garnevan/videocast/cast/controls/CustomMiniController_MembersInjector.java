/*
 * Sets CustomMiniController's settings field from an AppPreferences provider, with a fresh get()
 * on every injectMembers call.
 */
package com.garnevan.videocast.cast.controls;

import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CustomMiniController_MembersInjector implements MembersInjector<CustomMiniController> {
    private final Provider<AppPreferences> settingsProvider;

    public CustomMiniController_MembersInjector(Provider<AppPreferences> settingsProvider) {
        // Checked only when assertions are enabled.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<CustomMiniController> create(Provider<AppPreferences> settingsProvider) {
        return new CustomMiniController_MembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(CustomMiniController instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fragment reads this field straight after injection to pick its theme.
        instance.settings = settingsProvider.get();
    }
}
