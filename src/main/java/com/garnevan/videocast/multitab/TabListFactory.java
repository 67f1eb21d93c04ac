/*
 * Its single enum constant's b() and createTabManager both return a new, empty TabManager on every
 * call.
 */
package com.garnevan.videocast.multitab;

public enum TabListFactory implements b.a.b_2<TabManager> {
  INSTANCE;

  @Override
  public TabManager b() {
    return createTabManager();
  }

  public static b.a.b_2<TabManager> create() {
    return INSTANCE;
  }

  public TabManager createTabManager() {
    return new TabManager();
  }
}
