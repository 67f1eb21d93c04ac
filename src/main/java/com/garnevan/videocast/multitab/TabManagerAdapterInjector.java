/*
 * Fills a TabManagerAdapter's tabManager and settings from the get() results of tabManagerProvider
 * and settingsProvider. The constructor asserts that both are non-null, and injectMembers() rejects
 * a null adapter with a NullPointerException.
 */
package com.garnevan.videocast.multitab;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garnevan.videocast.setting.AppPreferences;

public final class TabManagerAdapterInjector implements MembersInjector<TabManagerAdapter> {
  private final Provider<TabManager> tabManagerProvider;

  private final Provider<AppPreferences> settingsProvider;

  public TabManagerAdapterInjector(
      Provider<TabManager> tabManagerProvider, Provider<AppPreferences> settingsProvider) {
    assert tabManagerProvider != null;
    this.tabManagerProvider = tabManagerProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<TabManagerAdapter> create(
      Provider<TabManager> tabManagerProvider, Provider<AppPreferences> settingsProvider) {
    return new TabManagerAdapterInjector(tabManagerProvider, settingsProvider);
  }

  @Override
  public void injectMembers(TabManagerAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Unlike the activity injector, this fills no base-class settings, only the adapter's two
    // fields.
    instance.tabManager = tabManagerProvider.get();
    instance.settings = settingsProvider.get();
  }
}
