package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK's MediaQueueItem: one entry of a receiver's queue. The item id
 * is given by the receiver when the item enters its queue; items built here have none.
 */
public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    private MediaInfo media;
    private int itemId = INVALID_ITEM_ID;
    private boolean autoplay = true;
    private double preloadTime;

    private MediaQueueItem() {
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    /** Seconds before the previous item ends at which the receiver preloads this one. */
    public double getPreloadTime() {
        return preloadTime;
    }

    /** The receiver's copy of this item, carrying the id it was given. */
    MediaQueueItem withItemId(int itemId) {
        MediaQueueItem copy = new Builder(this).build();
        copy.itemId = itemId;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MediaQueueItem)) return false;
        MediaQueueItem item = (MediaQueueItem) other;
        return itemId == item.itemId && autoplay == item.autoplay
                && preloadTime == item.preloadTime && media == item.media;
    }

    @Override
    public int hashCode() {
        return itemId;
    }

    public static class Builder {
        private final MediaQueueItem item = new MediaQueueItem();

        public Builder(MediaInfo media) {
            item.media = media;
        }

        /** Starts from a copy of an existing item, its id included. */
        public Builder(MediaQueueItem source) {
            item.media = source.media;
            item.itemId = source.itemId;
            item.autoplay = source.autoplay;
            item.preloadTime = source.preloadTime;
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public Builder clearItemId() {
            item.itemId = INVALID_ITEM_ID;
            return this;
        }

        public MediaQueueItem build() {
            MediaQueueItem built = new MediaQueueItem();
            built.media = item.media;
            built.itemId = item.itemId;
            built.autoplay = item.autoplay;
            built.preloadTime = item.preloadTime;
            return built;
        }
    }
}
