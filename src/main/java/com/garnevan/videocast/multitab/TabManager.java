/*
 * Keeps the ordered list of browser tabs and the index of the current one. Only addTab and
 * setCurrentIndex change the index. removeTab and clear leave it as it is, so code that removes
 * tabs adjusts the index itself, as the adapter does.
 */
package com.garnevan.videocast.multitab;

import android.content.Context;

import com.garnevan.videocast.web.BrowserWebView;

import java.util.ArrayList;

public class TabManager {
    private int currentIndex;
    /**
     * getTabs returns this list itself, so changes made through it change the manager.
     */
    private ArrayList<BrowserWebView> tabs = new ArrayList<>();

    public TabManager() {
    }

    public BrowserWebView getTab(int index) {
        BrowserWebView tab;
        // With no tabs, the fallback get(0) throws IndexOutOfBoundsException as well.
        try {
            tab = tabs.get(index);
        } catch (IndexOutOfBoundsException e) {
            // Fall back to the first tab when the index is out of range
            tab = tabs.get(0);
        }
        return tab;
    }

    public ArrayList<BrowserWebView> getTabs() {
        return tabs;
    }

    public void setContext(Context context) {
        for (BrowserWebView tab : tabs) {
            tab.setContext(context);
        }
    }

    public void addTab(BrowserWebView browserWebView) {
        // The added tab becomes the current one
        currentIndex = getCount();
        // The count is read before the add, so it equals the new tab's index: with 2 tabs,
        // currentIndex becomes 2 and the list grows to 3.
        tabs.add(browserWebView);
    }

    public void clear() {
        tabs.clear();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void removeTab(BrowserWebView tab) {
        if (tabs.contains(tab)) {
            tabs.remove(tab);
        }
    }

    public int getCount() {
        return tabs.size();
    }

    public boolean containsTab(BrowserWebView tab) {
        return tabs.contains(tab);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public BrowserWebView getCurrentTab() {
        return getTab(currentIndex);
    }
}
