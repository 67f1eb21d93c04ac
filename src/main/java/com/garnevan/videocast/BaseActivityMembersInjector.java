/*
 * Dagger-style members injector for BaseActivity: it keeps the AppPreferences provider it was
 * built with and asks it for a value on every injection. With the DoubleCheck provider that
 * AppComponent passes, every activity gets the same preferences object. Subclass injectors use the
 * static path instead of this instance.
 */
package com.garnevan.videocast;

import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills BaseActivity.settings; the subclass injectors call injectSettings for the same field.
 */
public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {
    private final Provider<AppPreferences> settingsProvider;

    public BaseActivityMembersInjector(Provider<AppPreferences> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<BaseActivity> create(Provider<AppPreferences> settingsProvider) {
        return new BaseActivityMembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(BaseActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = settingsProvider.get();
    }

    /**
     * Expects a non-null instance; MainActivityMembersInjector checks for null before calling
     * this.
     */
    public static void injectSettings(BaseActivity instance, Provider<AppPreferences> settingsProvider) {
        instance.settings = settingsProvider.get();
    }
}
