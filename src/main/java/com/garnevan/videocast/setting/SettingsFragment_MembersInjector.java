package com.garnevan.videocast.setting;

import com.garnevan.videocast.data.repository.DataRepository;
import com.garnevan.videocast.multitab.TabManager;

/**
 * Fills SettingsFragment's package-private fields from providers; each field gets whatever its
 * provider's b() returns at injection time.
 */
public final class SettingsFragment_MembersInjector implements b.a_2<SettingsFragment> {
    private final c.a.a_2<AppPreferences> appPreferencesProvider;
    private final c.a.a_2<TabManager> tabManagerProvider;
    private final c.a.a_2<DataRepository> dataRepositoryProvider;

    public SettingsFragment_MembersInjector(c.a.a_2<AppPreferences> appPreferencesProvider,
                                            c.a.a_2<TabManager> tabManagerProvider,
                                            c.a.a_2<DataRepository> dataRepositoryProvider) {
        assert appPreferencesProvider != null;
        this.appPreferencesProvider = appPreferencesProvider;
        assert tabManagerProvider != null;
        this.tabManagerProvider = tabManagerProvider;
        assert dataRepositoryProvider != null;
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static b.a_2<SettingsFragment> create(c.a.a_2<AppPreferences> appPreferencesProvider,
                                                 c.a.a_2<TabManager> tabManagerProvider,
                                                 c.a.a_2<DataRepository> dataRepositoryProvider) {
        return new SettingsFragment_MembersInjector(appPreferencesProvider, tabManagerProvider, dataRepositoryProvider);
    }

    @Override
    public void a(SettingsFragment instance) {
        // An explicit check, because the asserts above run only when assertions are enabled and do
        // not cover this argument.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.appPreferences = appPreferencesProvider.b();
        instance.tabManager = tabManagerProvider.b();
        instance.dataRepository = dataRepositoryProvider.b();
    }
}
