/*
 * Fills the injected fields of a TabManagerActivity. The base activity's settings go through
 * BaseActivityMembersInjector, then tabList and settings2 take the b() results of
 * tabManagerProvider and settingsProvider. The constructor asserts that both are non-null, and a()
 * rejects a null activity with a NullPointerException.
 */
package com.garnevan.videocast.multitab;

import com.garnevan.videocast.BaseActivityMembersInjector;
import com.garnevan.videocast.setting.AppPreferences;

public final class TabManagerActivityInjector implements b.a_2<TabManagerActivity> {
  private final c.a.a_2<AppPreferences> settingsProvider;

  private final c.a.a_2<TabManager> tabManagerProvider;

  public TabManagerActivityInjector(
      c.a.a_2<AppPreferences> settingsProvider, c.a.a_2<TabManager> tabManagerProvider) {
    // These asserts run only when Java assertions are enabled.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert tabManagerProvider != null;
    this.tabManagerProvider = tabManagerProvider;
  }

  public static b.a_2<TabManagerActivity> create(
      c.a.a_2<AppPreferences> settingsProvider, c.a.a_2<TabManager> tabManagerProvider) {
    return new TabManagerActivityInjector(settingsProvider, tabManagerProvider);
  }

  @Override
  public void a(TabManagerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivityMembersInjector.injectSettings(instance, settingsProvider);
    instance.tabList = tabManagerProvider.b();
    instance.settings2 = settingsProvider.b();
  }
}
