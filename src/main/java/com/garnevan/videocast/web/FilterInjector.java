/*
 * Sets an AdFilter's settings field from an AppPreferences provider when Dagger runs member
 * injection. The static create method only wraps the constructor.
 */
package com.garnevan.videocast.web;

import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterInjector implements MembersInjector<AdFilter> {
    private final Provider<AppPreferences> settingsProvider;

    public FilterInjector(Provider<AppPreferences> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<AdFilter> create(Provider<AppPreferences> settingsProvider) {
        return new FilterInjector(settingsProvider);
    }

    @Override
    public void injectMembers(AdFilter filter) {
        if (filter == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked on every call, so whether filters share one AppPreferences depends
        // on the provider's scope.
        filter.settings = this.settingsProvider.get();
    }
}
