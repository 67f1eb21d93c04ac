package com.garnevan.videocast.setting;

import android.content.Context;

/**
 * Builds AppPreferences from a Context provider; b() returns a new instance on every call.
 */
public final class AppPreferencesFactory implements b.a.b_2 {
    private final c.a.a_2<Context> provider;

    public AppPreferencesFactory(c.a.a_2<Context> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static b.a.b_2<AppPreferences> create(c.a.a_2<Context> provider) {
        return new AppPreferencesFactory(provider);
    }

    public AppPreferences createAppPreferences() {
        // Each call creates a new AppPreferences object, which reads the same default shared
        // preferences.
        return new AppPreferences(provider.b());
    }

    @Override
    public Object b() {
        return createAppPreferences();
    }
}
