/*
 * Dagger member injector for BrowserWebView, built through create or the constructor from a single
 * AppPreferences provider.
 */
package com.garnevan.videocast.web;

import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BrowserWebView's injected settings field from the provider on each injectMembers call.
 */
public final class WebBrowserInjector implements MembersInjector<BrowserWebView> {
    private final Provider<AppPreferences> settingsProvider;

    public WebBrowserInjector(Provider<AppPreferences> settingsProvider) {
        // Assertions run only when enabled, so otherwise a null provider fails at the first
        // injection.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<BrowserWebView> create(Provider<AppPreferences> settingsProvider) {
        return new WebBrowserInjector(settingsProvider);
    }

    @Override
    public void injectMembers(BrowserWebView webView) {
        if (webView == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked on every call, so sharing depends on its scope.
        webView.settings = this.settingsProvider.get();
    }
}
