package com.garnevan.videocast.bookmark;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A bookmarked page: its address, title and favicon.
 */
public class Bookmark {

    private final String url;
    private final String title;
    private final Bitmap thumbnail;

    public Bookmark(String url, String title, Bitmap thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The favicon as PNG bytes, the form the thumbnail column stores; null when there is none.
     */
    public byte[] getThumbnail() {
        if (thumbnail == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
