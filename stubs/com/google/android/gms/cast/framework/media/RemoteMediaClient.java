/*
 * Unlike the Cast SDK's RemoteMediaClient, whose methods must be called from the main thread and
 * check for it, no method here checks which thread calls it.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.ReceiverDevice;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's RemoteMediaClient: sends media requests to the receiver of
 * a connected CastSession and hands its status reports to the listeners, on the main thread after
 * each request returns. Requests return nothing here; customData is not sent.
 */
public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private interface Call {
        void on(Listener listener);
    }

    private final ReceiverDevice device;
    private final List<Listener> listeners = new ArrayList<>();
    private MediaStatus mediaStatus;

    /** Made by the CastSession when it connects to the receiver. */
    public RemoteMediaClient(ReceiverDevice device) {
        this.device = device;
        mediaStatus = device.getStatus();
        device.connect(this::onUpdate);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mediaStatus == null ? null : mediaStatus.getMediaInfo();
    }

    /** True while the receiver has media playing, paused or buffering. */
    public boolean hasMediaSession() {
        int state = mediaStatus == null ? MediaStatus.PLAYER_STATE_UNKNOWN
                : mediaStatus.getPlayerState();
        return state == MediaStatus.PLAYER_STATE_PLAYING
                || state == MediaStatus.PLAYER_STATE_PAUSED
                || state == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public long getApproximateStreamPosition() {
        return device.getApproximatePosition();
    }

    /** In milliseconds; 0 with no media. */
    public long getStreamDuration() {
        MediaInfo info = getMediaInfo();
        return info == null ? 0 : info.getStreamDuration();
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode,
            JSONObject customData) {
        sending();
        device.load(items, startIndex, repeatMode);
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
        sending();
        device.insert(new MediaQueueItem[]{item}, MediaQueueItem.INVALID_ITEM_ID, false);
    }

    public void queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId,
            JSONObject customData) {
        sending();
        device.insert(new MediaQueueItem[]{item}, insertBeforeItemId, true);
    }

    public void queueRemoveItem(int itemId, JSONObject customData) {
        sending();
        device.remove(new int[]{itemId});
    }

    public void queueRemoveItems(int[] itemIds, JSONObject customData) {
        sending();
        device.remove(itemIds);
    }

    public void queueMoveItemToNewIndex(int itemId, int newIndex, JSONObject customData) {
        sending();
        device.move(itemId, newIndex);
    }

    public void queueJumpToItem(int itemId, JSONObject customData) {
        sending();
        device.jump(itemId);
    }

    public void queueNext(JSONObject customData) {
        sending();
        device.skip(1);
    }

    public void queuePrev(JSONObject customData) {
        sending();
        device.skip(-1);
    }

    public void play() {
        sending();
        device.play();
    }

    public void pause() {
        sending();
        device.pause();
    }

    /** Pauses while playing or buffering, else plays. */
    public void togglePlayback() {
        int state = mediaStatus == null ? MediaStatus.PLAYER_STATE_UNKNOWN
                : mediaStatus.getPlayerState();
        if (state == MediaStatus.PLAYER_STATE_PLAYING
                || state == MediaStatus.PLAYER_STATE_BUFFERING) {
            pause();
        } else {
            play();
        }
    }

    public void seek(long position) {
        sending();
        device.seek(position);
    }

    public void stop() {
        sending();
        device.stop();
    }

    public void setStreamMute(boolean muteState) {
        sending();
        device.setMute(muteState);
    }

    private void sending() {
        call(Listener::onSendingRemoteMediaRequest);
    }

    /**
     * Only status, metadata, queue and preload reports are passed on; onAdBreakStatusUpdated,
     * which the Cast SDK calls when the ad break status changes, is never called here.
     */
    private void onUpdate(int changes) {
        mediaStatus = device.getStatus();
        call(Listener::onStatusUpdated);
        if ((changes & ReceiverDevice.METADATA) != 0) call(Listener::onMetadataUpdated);
        if ((changes & ReceiverDevice.QUEUE) != 0) call(Listener::onQueueStatusUpdated);
        if ((changes & ReceiverDevice.PRELOAD) != 0) call(Listener::onPreloadStatusUpdated);
    }

    private void call(Call call) {
        for (Listener listener : new ArrayList<>(listeners)) {
            call.on(listener);
        }
    }
}
