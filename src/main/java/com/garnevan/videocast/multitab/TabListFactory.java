/*
 * Its single enum constant's get() and createTabManager both return a new, empty TabManager on every
 * call.
 */
package com.garnevan.videocast.multitab;

import dagger.internal.Factory;

public enum TabListFactory implements Factory<TabManager> {
  INSTANCE;

  @Override
  public TabManager get() {
    return createTabManager();
  }

  public static Factory<TabManager> create() {
    return INSTANCE;
  }

  public TabManager createTabManager() {
    return new TabManager();
  }
}
