/*
 * Dagger member injector for SniffingWebViewClient. It keeps one provider for AppPreferences and
 * one for CastManager. On each injectMembers call it sets the client's settings and cast fields
 * from fresh get calls, in that order.
 */
package com.garnevan.videocast.web;

import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SniffingWebViewClientInjector implements MembersInjector<SniffingWebViewClient> {
    private final Provider<AppPreferences> settingsProvider;
    private final Provider<CastManager> castProvider;

    public SniffingWebViewClientInjector(Provider<AppPreferences> settingsProvider, Provider<CastManager> castProvider) {
        // Assertions run only when enabled, so otherwise a null provider fails later, at the first
        // get.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert castProvider != null;
        this.castProvider = castProvider;
    }

    public static MembersInjector<SniffingWebViewClient> create(Provider<AppPreferences> settingsProvider,
            Provider<CastManager> castProvider) {
        return new SniffingWebViewClientInjector(settingsProvider, castProvider);
    }

    @Override
    public void injectMembers(SniffingWebViewClient sniffingWebViewClient) {
        // Rejecting null up front gives a named error instead of a bare failure on the field
        // assignment.
        if (sniffingWebViewClient == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        sniffingWebViewClient.settings = this.settingsProvider.get();
        sniffingWebViewClient.cast = this.castProvider.get();
    }
}
