/*
 * A Dagger members injector for CastService that fills its settings and castManager fields from
 * two providers each time injectMembers runs, calling each provider's get anew. The null checks on
 * the providers are Java assertions, which run only when assertions are enabled. A null instance
 * is rejected with NullPointerException before either provider is called.
 */
package com.garnevan.videocast.cast;

import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CastServiceMembersInjector implements MembersInjector<CastService> {
    private final Provider<AppPreferences> settingsProvider;
    private final Provider<CastManager> castManagerProvider;

    public CastServiceMembersInjector(
            Provider<AppPreferences> settingsProvider, Provider<CastManager> castManagerProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert castManagerProvider != null;
        this.castManagerProvider = castManagerProvider;
    }

    public static MembersInjector<CastService> create(
            Provider<AppPreferences> settingsProvider, Provider<CastManager> castManagerProvider) {
        return new CastServiceMembersInjector(settingsProvider, castManagerProvider);
    }

    @Override
    public void injectMembers(CastService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = settingsProvider.get();
        instance.castManager = castManagerProvider.get();
    }
}
