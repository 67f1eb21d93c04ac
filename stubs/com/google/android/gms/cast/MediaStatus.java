package com.google.android.gms.cast;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's MediaStatus: one status report of a receiver (player state,
 * current media, queue with current and preloaded item ids, repeat mode, position, mute).
 */
public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int REPEAT_MODE_REPEAT_OFF = 0;
    public static final int REPEAT_MODE_REPEAT_ALL = 1;
    public static final int REPEAT_MODE_REPEAT_SINGLE = 2;

    private final int playerState;
    private final MediaInfo mediaInfo;
    private final List<MediaQueueItem> queueItems;
    private final int currentItemId;
    private final int preloadedItemId;
    private final int repeatMode;
    private final long streamPosition;
    private final boolean mute;

    MediaStatus(int playerState, MediaInfo mediaInfo, List<MediaQueueItem> queueItems,
            int currentItemId, int preloadedItemId, int repeatMode, long streamPosition,
            boolean mute) {
        this.playerState = playerState;
        this.mediaInfo = mediaInfo;
        this.queueItems = Collections.unmodifiableList(queueItems);
        this.currentItemId = currentItemId;
        this.preloadedItemId = preloadedItemId;
        this.repeatMode = repeatMode;
        this.streamPosition = streamPosition;
        this.mute = mute;
    }

    public int getPlayerState() {
        return playerState;
    }

    /** The current item's media; null when nothing is loaded. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getQueueItemCount() {
        return queueItems.size();
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public int getPreloadedItemId() {
        return preloadedItemId;
    }

    public int getQueueRepeatMode() {
        return repeatMode;
    }

    /** Milliseconds, as of this report. */
    public long getStreamPosition() {
        return streamPosition;
    }

    public boolean isMute() {
        return mute;
    }

    /** Null when no item has this id. */
    public MediaQueueItem getQueueItemById(int itemId) {
        Integer index = getIndexById(itemId);
        return index == null ? null : queueItems.get(index);
    }

    /** Null when no item has this id. */
    public Integer getIndexById(int itemId) {
        for (int i = 0; i < queueItems.size(); i++) {
            if (queueItems.get(i).getItemId() == itemId) return i;
        }
        return null;
    }
}
