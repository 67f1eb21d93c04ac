package com.garnevan.videocast.suggestion.data;

/**
 * One row of the address bar's suggestions: an address, a title and the drawable id of the icon
 * that tells where it came from (search, history or bookmark).
 */
public class Suggestion {

    private final String url;
    private final String title;
    private final int icon;

    public Suggestion(String url, String title, int icon) {
        this.url = url;
        this.title = title;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
