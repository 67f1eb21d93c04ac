/*
 * Dagger members injector for SettingsFragment: built with three providers, it fills the
 * fragment's package-private appPreferences, tabManager and dataRepository fields when
 * injectMembers is called. Nothing is cached, so each injection takes a fresh get() from every
 * provider.
 */
package com.garnevan.videocast.setting;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garnevan.videocast.suggestion.data.DataRepository;
import com.garnevan.videocast.multitab.TabManager;

/**
 * Fills SettingsFragment's package-private fields from providers; each field gets whatever its
 * provider's get() returns at injection time.
 */
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<TabManager> tabManagerProvider;
    private final Provider<DataRepository> dataRepositoryProvider;

    public SettingsFragment_MembersInjector(Provider<AppPreferences> appPreferencesProvider,
                                            Provider<TabManager> tabManagerProvider,
                                            Provider<DataRepository> dataRepositoryProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider fails
        // later, inside injectMembers.
        assert appPreferencesProvider != null;
        this.appPreferencesProvider = appPreferencesProvider;
        assert tabManagerProvider != null;
        this.tabManagerProvider = tabManagerProvider;
        assert dataRepositoryProvider != null;
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static MembersInjector<SettingsFragment> create(Provider<AppPreferences> appPreferencesProvider,
                                                 Provider<TabManager> tabManagerProvider,
                                                 Provider<DataRepository> dataRepositoryProvider) {
        return new SettingsFragment_MembersInjector(appPreferencesProvider, tabManagerProvider, dataRepositoryProvider);
    }

    @Override
    public void injectMembers(SettingsFragment instance) {
        // Rejects a null fragment before any provider is queried, so no dependency is created for
        // it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are assigned in declaration order; if a provider throws, the fields after it stay
        // unassigned.
        instance.appPreferences = appPreferencesProvider.get();
        instance.tabManager = tabManagerProvider.get();
        instance.dataRepository = dataRepositoryProvider.get();
    }
}
