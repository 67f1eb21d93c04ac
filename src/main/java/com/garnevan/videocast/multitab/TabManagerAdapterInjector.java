/*
 * Fills a TabManagerAdapter's tabList and settings from the b() results of tabManagerProvider and
 * settingsProvider. The constructor asserts that both are non-null, and a() rejects a null adapter
 * with a NullPointerException.
 */
package com.garnevan.videocast.multitab;

import com.garnevan.videocast.setting.AppPreferences;

public final class TabManagerAdapterInjector implements b.a_2<TabManagerAdapter> {
  private final c.a.a_2<TabManager> tabManagerProvider;

  private final c.a.a_2<AppPreferences> settingsProvider;

  public TabManagerAdapterInjector(
      c.a.a_2<TabManager> tabManagerProvider, c.a.a_2<AppPreferences> settingsProvider) {
    assert tabManagerProvider != null;
    this.tabManagerProvider = tabManagerProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static b.a_2<TabManagerAdapter> create(
      c.a.a_2<TabManager> tabManagerProvider, c.a.a_2<AppPreferences> settingsProvider) {
    return new TabManagerAdapterInjector(tabManagerProvider, settingsProvider);
  }

  @Override
  public void a(TabManagerAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Unlike the activity injector, this fills no base-class settings, only the adapter's two
    // fields.
    instance.tabList = tabManagerProvider.b();
    instance.settings = settingsProvider.b();
  }
}
