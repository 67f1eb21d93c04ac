/*
 * Fills the injected fields of a TabManagerActivity. The base activity's settings go through
 * BaseActivityMembersInjector, then tabManager and appPreferences take the get() results of
 * tabManagerProvider and settingsProvider. The constructor asserts that both are non-null, and
 * injectMembers() rejects a null activity with a NullPointerException.
 */
package com.garnevan.videocast.multitab;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garnevan.videocast.BaseActivityMembersInjector;
import com.garnevan.videocast.setting.AppPreferences;

public final class TabManagerActivityInjector implements MembersInjector<TabManagerActivity> {
  private final Provider<AppPreferences> settingsProvider;

  private final Provider<TabManager> tabManagerProvider;

  public TabManagerActivityInjector(
      Provider<AppPreferences> settingsProvider, Provider<TabManager> tabManagerProvider) {
    // These asserts run only when Java assertions are enabled.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert tabManagerProvider != null;
    this.tabManagerProvider = tabManagerProvider;
  }

  public static MembersInjector<TabManagerActivity> create(
      Provider<AppPreferences> settingsProvider, Provider<TabManager> tabManagerProvider) {
    return new TabManagerActivityInjector(settingsProvider, tabManagerProvider);
  }

  @Override
  public void injectMembers(TabManagerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivityMembersInjector.injectSettings(instance, settingsProvider);
    instance.tabManager = tabManagerProvider.get();
    instance.appPreferences = settingsProvider.get();
  }
}
