/*
 * Sets ControlActivity's castManager and settings fields from two providers, calling get() on each
 * every time injectMembers runs. The static create method and the constructor both take the
 * providers in the same order, castManager first.
 */
package com.garnevan.videocast.cast.controls;

import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills ControlActivity's castManager and settings fields from the given providers.
 */
public final class ControlActivity_MembersInjector implements MembersInjector<ControlActivity> {
    private final Provider<CastManager> castManagerProvider;
    private final Provider<AppPreferences> settingsProvider;

    public ControlActivity_MembersInjector(Provider<CastManager> castManagerProvider, Provider<AppPreferences> settingsProvider) {
        // These asserts run only when Java assertions are enabled. Otherwise a null provider is
        // stored and fails later at get().
        assert castManagerProvider != null;
        this.castManagerProvider = castManagerProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<ControlActivity> create(Provider<CastManager> castManagerProvider, Provider<AppPreferences> settingsProvider) {
        return new ControlActivity_MembersInjector(castManagerProvider, settingsProvider);
    }

    @Override
    public void injectMembers(ControlActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Every call asks the provider anew, so whether activities share one CastManager depends
        // on the provider's scope.
        instance.castManager = castManagerProvider.get();
        instance.settings = settingsProvider.get();
    }
}
