/*
 * Members injector for MainActivity, built once by AppComponent with four providers and reached
 * through inject(MainActivity). Each injection asks every provider for a value again. The
 * DoubleCheck-wrapped providers that AppComponent passes return their cached objects, so every
 * MainActivity receives the same TabManager, DataRepository, CastManager and AppPreferences
 * instances.
 */
package com.garnevan.videocast;

import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.multitab.TabManager;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.suggestion.data.DataRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the base activity's settings, then MainActivity's tabManager, historyDao and castQueue.
 */
public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
    private final Provider<AppPreferences> settingsProvider;
    private final Provider<TabManager> tabManagerProvider;
    private final Provider<DataRepository> historyDaoProvider;
    private final Provider<CastManager> castQueueProvider;

    public MainActivityMembersInjector(Provider<AppPreferences> settingsProvider,
                                       Provider<TabManager> tabManagerProvider,
                                       Provider<DataRepository> historyDaoProvider,
                                       Provider<CastManager> castQueueProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and fails with a NullPointerException at the first injection.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert tabManagerProvider != null;
        this.tabManagerProvider = tabManagerProvider;
        assert historyDaoProvider != null;
        this.historyDaoProvider = historyDaoProvider;
        assert castQueueProvider != null;
        this.castQueueProvider = castQueueProvider;
    }

    public static MembersInjector<MainActivity> create(Provider<AppPreferences> settingsProvider,
                                                       Provider<TabManager> tabManagerProvider,
                                                       Provider<DataRepository> historyDaoProvider,
                                                       Provider<CastManager> castQueueProvider) {
        return new MainActivityMembersInjector(
                settingsProvider, tabManagerProvider, historyDaoProvider, castQueueProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // A null instance fails here, with a message, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fills the inherited settings field through BaseActivityMembersInjector's static method,
        // so the same code sets that field whichever injector runs.
        BaseActivityMembersInjector.injectSettings(instance, settingsProvider);
        instance.tabManager = tabManagerProvider.get();
        instance.historyDao = historyDaoProvider.get();
        instance.castQueue = castQueueProvider.get();
    }
}
