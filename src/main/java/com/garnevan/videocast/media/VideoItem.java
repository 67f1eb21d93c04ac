/*
 * Holds one video's data for the cast lists: path, optional URL, thumbnail, duration, MIME type
 * and flags for local, visible, selected and from-queue. VideoAdapter reads the thumbnail and
 * description to draw a row. VideoListDialog refreshes on a thumbnail event only when isVisible is
 * true.
 */
package com.garnevan.videocast.media;

import android.graphics.Bitmap;

public class VideoItem {
    private Bitmap thumbnail;
    private String path;
    private String description;
    private String videoUrl;
    /**
     * Starts true, so a new item counts as visible until setVisible(false) is called.
     */
    private boolean visible = true;
    private long duration;
    private boolean local;
    private boolean selected = false;
    private boolean fromCastQueue;
    private String mimeType;
    /**
     * When set, it prefixes the description; it has to be assigned before setDescription for the
     * prefix to appear.
     */
    protected String source;

    public VideoItem() {

    }

    /**
     * A path-only item is taken as local with zero duration.
     */
    public VideoItem(String path) {
        this.path = path;
        duration = 0;
        local = true;
    }

    public VideoItem(String path, int duration, boolean local) {
        this.path = path;
        this.duration = duration;
        this.local = local;
    }

    /**
     * source is stored first so that setDescription sees it; source "web" and description "Clip"
     * give "web | Clip".
     */
    public VideoItem(String path, String videoUrl, String source, String description) {
        this.path = path;
        this.videoUrl = videoUrl;
        this.source = source;
        setDescription(description);
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSamePath(VideoItem videoItem) {
        // Compares paths with String.equals, so this item's own path must be non-null.
        return getPath().equals(videoItem.getPath());
    }

    public void setUrl(String url) {
        // A null URL is ignored and the current value stays.
        if (url != null) {
            this.videoUrl = url;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDescription(String description) {
        // Builds from the argument each time, so a second call replaces the prefix rather than
        // stacking it; with a null source the text is stored as given.
        this.description = source != null ? source + " | " + description : description;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Marks a video that CastManager made from an item another sender put in the cast queue.
     */
    public void setFromCastQueue(boolean fromCastQueue) {
        this.fromCastQueue = fromCastQueue;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public String getUrl() {
        return videoUrl;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }
}
