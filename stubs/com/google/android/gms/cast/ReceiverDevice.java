package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Not part of the Cast SDK: one stand-in receiver of {@link ReceiverNetwork}. It keeps a media
 * queue (item ids it gives out, current and preloaded item, repeat mode), the player state, the
 * position (advancing while playing), volume and mute. Every request is answered on the main
 * thread after the call returns; the connected sender is then told what changed. While playing an
 * item of known duration it preloads the next item that many seconds before the end and moves on
 * at the end, as the repeat mode says.
 */
public final class ReceiverDevice {

    /** Called after each change of status; the bits say what else changed. */
    public interface Listener {
        void onUpdate(int changes);
    }

    public static final int METADATA = 1;
    public static final int QUEUE = 2;
    public static final int PRELOAD = 4;

    private static final int NONE = MediaQueueItem.INVALID_ITEM_ID;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timer = this::onTimer;
    private final String id;
    private final String name;
    private final boolean offline;
    private final boolean idleOnly;
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int nextItemId = 1;
    private int currentItemId = NONE;
    private int preloadedItemId = NONE;
    private int repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long positionTime;
    private double volume = 0.5;
    private boolean mute;
    private MediaStatus status;
    private Listener listener;
    private Runnable volumeListener;

    ReceiverDevice(String id, String name, boolean offline, boolean idleOnly) {
        this.id = id;
        this.name = name;
        this.offline = offline;
        this.idleOnly = idleOnly;
        status = snapshot();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** An offline receiver never accepts a session. */
    public boolean isOffline() {
        return offline;
    }

    /** 0 to 1. */
    public double getVolume() {
        return volume;
    }

    /** The last status this receiver reported. */
    public MediaStatus getStatus() {
        return status;
    }

    public long getApproximatePosition() {
        long now = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            now += SystemClock.uptimeMillis() - positionTime;
        }
        long duration = duration();
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** The one connected sender; it is told the whole status once, then every change. */
    public void connect(final Listener listener) {
        this.listener = listener;
        handler.post(() -> {
            if (this.listener == listener) listener.onUpdate(METADATA | QUEUE | PRELOAD);
        });
    }

    public void disconnect() {
        listener = null;
    }

    /** Run after each volume change, whoever asked for it. */
    public void setVolumeListener(Runnable volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void load(final MediaQueueItem[] items, final int startIndex, final int repeatMode) {
        handler.post(() -> {
            if (idleOnly) {
                stopMedia();
                return;
            }
            queue.clear();
            for (MediaQueueItem item : items) {
                queue.add(item.withItemId(nextItemId++));
            }
            this.repeatMode = repeatMode;
            start(queue.get(startIndex), QUEUE);
        });
    }

    /** An unknown insertBeforeItemId appends; without a media session nothing is inserted. */
    public void insert(final MediaQueueItem[] items, final int insertBeforeItemId,
            final boolean playFirst) {
        handler.post(() -> {
            if (currentItemId == NONE) return;
            int index = indexOf(insertBeforeItemId);
            if (index < 0) index = queue.size();
            MediaQueueItem first = null;
            for (MediaQueueItem item : items) {
                MediaQueueItem added = item.withItemId(nextItemId++);
                queue.add(index++, added);
                if (first == null) first = added;
            }
            preloadedItemId = NONE;
            if (playFirst) {
                start(first, QUEUE);
            } else {
                publish(QUEUE);
            }
        });
    }

    /** Removing the current item plays the next one left, else the nearest one before it. */
    public void remove(final int[] itemIds) {
        handler.post(() -> {
            List<Integer> removed = new ArrayList<>();
            for (int itemId : itemIds) {
                removed.add(itemId);
            }
            int index = indexOf(currentItemId);
            MediaQueueItem successor = null;
            if (removed.contains(currentItemId)) {
                for (int i = index + 1; i < queue.size() && successor == null; i++) {
                    if (!removed.contains(queue.get(i).getItemId())) successor = queue.get(i);
                }
                for (int i = index - 1; i >= 0 && successor == null; i--) {
                    if (!removed.contains(queue.get(i).getItemId())) successor = queue.get(i);
                }
            }
            queue.removeIf(item -> removed.contains(item.getItemId()));
            preloadedItemId = NONE;
            if (queue.isEmpty()) {
                stopMedia();
            } else if (successor != null) {
                start(successor, QUEUE);
            } else {
                publish(QUEUE);
            }
        });
    }

    public void move(final int itemId, final int newIndex) {
        handler.post(() -> {
            int index = indexOf(itemId);
            if (index < 0) return;
            MediaQueueItem item = queue.remove(index);
            queue.add(Math.min(newIndex, queue.size()), item);
            preloadedItemId = NONE;
            publish(QUEUE);
        });
    }

    public void jump(final int itemId) {
        handler.post(() -> {
            int index = indexOf(itemId);
            if (index >= 0) start(queue.get(index), 0);
        });
    }

    /**
     * step 1 is next, -1 previous. Past either end the queue wraps unless repeat is off; then
     * "next" ends playback and "previous" restarts the first item.
     */
    public void skip(final int step) {
        handler.post(() -> {
            if (queue.isEmpty()) return;
            int index = indexOf(currentItemId) + step;
            if (index < 0 || index >= queue.size()) {
                if (repeatMode != MediaStatus.REPEAT_MODE_REPEAT_OFF) {
                    index = (index + queue.size()) % queue.size();
                } else if (step > 0) {
                    stopMedia();
                    return;
                } else {
                    index = 0;
                }
            }
            start(queue.get(index), 0);
        });
    }

    public void play() {
        handler.post(() -> {
            if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                positionTime = SystemClock.uptimeMillis();
                playerState = MediaStatus.PLAYER_STATE_PLAYING;
                publish(0);
            }
        });
    }

    public void pause() {
        handler.post(() -> {
            if (playerState == MediaStatus.PLAYER_STATE_PLAYING
                    || playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                position = getApproximatePosition();
                playerState = MediaStatus.PLAYER_STATE_PAUSED;
                publish(0);
            }
        });
    }

    public void seek(final long toPosition) {
        handler.post(() -> {
            if (currentItemId == NONE) return;
            long duration = duration();
            position = Math.max(0, duration > 0 ? Math.min(toPosition, duration) : toPosition);
            positionTime = SystemClock.uptimeMillis();
            preloadedItemId = NONE;
            publish(0);
        });
    }

    /** Ends the media session: the queue is dropped and the player goes idle. */
    public void stop() {
        handler.post(this::stopMedia);
    }

    public void setVolume(final double volume) {
        handler.post(() -> {
            if (this.volume != volume) {
                this.volume = volume;
                publish(0);
                if (volumeListener != null) volumeListener.run();
            }
        });
    }

    public void setMute(final boolean mute) {
        handler.post(() -> {
            if (this.mute != mute) {
                this.mute = mute;
                publish(0);
            }
        });
    }

    /** Makes item current from its start; it buffers, then plays on the next turn. */
    private void start(final MediaQueueItem item, int changes) {
        currentItemId = item.getItemId();
        preloadedItemId = NONE;
        position = 0;
        positionTime = SystemClock.uptimeMillis();
        playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        publish(changes);
        handler.post(() -> {
            if (playerState == MediaStatus.PLAYER_STATE_BUFFERING
                    && currentItemId == item.getItemId()) {
                positionTime = SystemClock.uptimeMillis();
                playerState = MediaStatus.PLAYER_STATE_PLAYING;
                publish(0);
            }
        });
    }

    private void stopMedia() {
        queue.clear();
        currentItemId = NONE;
        preloadedItemId = NONE;
        position = 0;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        publish(QUEUE);
    }

    /** Runs at the preload time of the next item, and at the end of the current one. */
    private void onTimer() {
        int next = nextIndex();
        if (getApproximatePosition() < duration()) {
            preloadedItemId = queue.get(next).getItemId();
            publish(0);
        } else if (next < 0) {
            stopMedia();
        } else {
            MediaQueueItem item = queue.get(next);
            currentItemId = item.getItemId();
            preloadedItemId = NONE;
            position = 0;
            positionTime = SystemClock.uptimeMillis();
            playerState = item.getAutoplay()
                    ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
            publish(0);
        }
    }

    private void schedule() {
        handler.removeCallbacks(timer);
        long duration = duration();
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING || duration <= 0) return;
        long delay = duration - getApproximatePosition();
        int next = nextIndex();
        if (next >= 0 && preloadedItemId == NONE) {
            delay -= (long) (queue.get(next).getPreloadTime() * 1000);
        }
        handler.postDelayed(timer, Math.max(0, delay));
    }

    /** The item that follows the current one under the repeat mode; -1 for none. */
    private int nextIndex() {
        int index = indexOf(currentItemId);
        if (index < 0) return -1;
        if (repeatMode == MediaStatus.REPEAT_MODE_REPEAT_SINGLE) return index;
        if (index + 1 < queue.size()) return index + 1;
        return repeatMode == MediaStatus.REPEAT_MODE_REPEAT_OFF ? -1 : 0;
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) return i;
        }
        return -1;
    }

    private MediaInfo currentMedia() {
        int index = indexOf(currentItemId);
        return index < 0 ? null : queue.get(index).getMedia();
    }

    private long duration() {
        MediaInfo media = currentMedia();
        return media == null ? 0 : media.getStreamDuration();
    }

    private MediaStatus snapshot() {
        return new MediaStatus(playerState, currentMedia(), new ArrayList<>(queue), currentItemId,
                preloadedItemId, repeatMode, getApproximatePosition(), mute);
    }

    /** Takes a new status, works out what else changed and tells the sender. */
    private void publish(int changes) {
        MediaStatus old = status;
        status = snapshot();
        if (old.getMediaInfo() != status.getMediaInfo()) changes |= METADATA;
        if (old.getPreloadedItemId() != status.getPreloadedItemId()) changes |= PRELOAD;
        schedule();
        if (listener != null) listener.onUpdate(changes);
    }
}
