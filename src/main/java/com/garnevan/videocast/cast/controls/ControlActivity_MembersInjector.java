package com.garnevan.videocast.cast.controls;

import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills ControlActivity's castQueue and settings fields from the given providers.
 */
public final class ControlActivity_MembersInjector implements MembersInjector<ControlActivity> {
    private final Provider<CastManager> castQueueProvider;
    private final Provider<AppPreferences> settingsProvider;

    public ControlActivity_MembersInjector(Provider<CastManager> castQueueProvider, Provider<AppPreferences> settingsProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider fails
        // later, inside injectMembers.
        assert castQueueProvider != null;
        this.castQueueProvider = castQueueProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<ControlActivity> create(Provider<CastManager> castQueueProvider, Provider<AppPreferences> settingsProvider) {
        return new ControlActivity_MembersInjector(castQueueProvider, settingsProvider);
    }

    @Override
    public void injectMembers(ControlActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A new get() call is made for each injection, so whether instances are shared depends on
        // the provider.
        instance.castManager = castQueueProvider.get();
        instance.settings = settingsProvider.get();
    }
}
