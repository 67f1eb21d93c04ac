package com.garnevan.videocast.suggestion.data;

/**
 * One row of the address bar's suggestions and the drawable id of the icon that tells where it
 * came from (search, history or bookmark). SearchSuggestionAdapter shows getUrl() on the row's top
 * line and getTitle() below it, and MainActivity loads that second line when the row is picked, so
 * a page comes in as (address, title) and its address is getTitle(); a web search's getTitle() is
 * "Search for" and its words, which MainActivity turns into a search for the top line.
 */
public class Suggestion {

    private final String url;
    private final String title;
    private final int icon;

    public Suggestion(String title, String url, int icon) {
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
