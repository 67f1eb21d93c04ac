/*
 * Dagger factory that builds an AppPreferences from whatever Context its provider supplies; no
 * instance is cached in this class.
 */
package com.garnevan.videocast.setting;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.content.Context;

/**
 * Builds AppPreferences from a Context provider; get() returns a new instance on every call.
 */
public final class AppPreferencesFactory implements Factory<AppPreferences> {
    private final Provider<Context> provider;

    public AppPreferencesFactory(Provider<Context> provider) {
        // The assert only runs when assertions are enabled; otherwise a null provider fails later,
        // at the first get().
        assert provider != null;
        this.provider = provider;
    }

    public static Factory<AppPreferences> create(Provider<Context> provider) {
        return new AppPreferencesFactory(provider);
    }

    public AppPreferences createAppPreferences() {
        // The provider is queried on each call, so every instance is bound to the Context current
        // at that moment.
        return new AppPreferences(provider.get());
    }

    @Override
    public AppPreferences get() {
        return createAppPreferences();
    }
}
