/*
 * Keeps a local mirror of the Cast receiver's media queue alongside a list of local videos, and
 * links the two by matching each queue item's "queue_item_sig" metadata string to a video path.
 * The constructor registers a session listener and loads any queue already on the receiver. After
 * that, a session start or resume reloads the queue, a session end clears it, and the remote
 * client listener rebuilds it on every status or queue update. Queue edits are sent to the remote
 * client by item id, and the mirror changes only when the receiver reports back, except that
 * removing all items also clears it at once. New videos get a thumbnail on a background task, and
 * both the additions and the finished thumbnails are posted on the default EventBus.
 */
package com.garnevan.videocast.cast;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.media.VideoItem;
import com.garnevan.videocast.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastManager {
    /**
     * Copy-on-write list, so an iteration already in progress keeps its snapshot while the
     * listener clears and refills it; getQueueItems returns this same instance, not a copy.
     */
    private final List<MediaQueueItem> queueItems = new CopyOnWriteArrayList<>();
    private final CastContext castContext;
    /**
     * A single instance, so the same listener object is what gets attached to each remote client
     * on load.
     */
    private final RemoteMediaClient.Listener queueListener = new QueueListener();
    /**
     * Taken only by removeAllItems and removeItem; the listener's rebuild of queueItems does not
     * take this lock.
     */
    private final Object queueLock = new Object();
    private VideoList videoList;
    /**
     * Looked up by the receiver's preloaded item id on load and on each preload status update.
     */
    private MediaQueueItem preloadedItem;
    /**
     * Starts true, becomes false only when a non-empty queue is loaded or synced, and returns to
     * true on an empty queue update or a session end; removeAllItems does not change it.
     */
    private boolean queueEmpty = true;

    private MediaQueueItem currentItem;
    private int repeatMode;
    private org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();

    private VideoItem currentVideo;

    private boolean pending = false;

    /**
     * The session listener is registered before the first load, so a session that starts after
     * construction is still picked up, while the load covers a session that is already connected.
     */
    public CastManager() {
        repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
        videoList = new VideoList();

        currentItem = null;
        castContext = CastContext.getSharedInstance(VideoCastApp.getInstance().getApplicationContext());
        castContext.getSessionManager()
                .addSessionManagerListener(new SessionListener(), CastSession.class);

        loadQueueFromSession();
    }

    /**
     * Attaches the queue listener to the current remote client and copies the queue, repeat mode,
     * current item and preloaded item. Without a client, a status or a non-empty queue, the
     * existing mirror is left as it is. Unlike the listener's sync, no placeholder videos are
     * added here, so currentVideo resolves only if the signature already matches a listed path.
     */
    private void loadQueueFromSession() {
        RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.addListener(queueListener);
            MediaStatus status = remoteMediaClient.getMediaStatus();
            if (status != null) {
                List<MediaQueueItem> queueItems = status.getQueueItems();
                if (queueItems != null && !queueItems.isEmpty()) {
                    //reload the queue
                    this.queueItems.clear();
                    this.queueItems.addAll(queueItems);
                    repeatMode = status.getQueueRepeatMode();
                    currentItem = status.getQueueItemById(status.getCurrentItemId());
                    preloadedItem = status.getQueueItemById(status.getPreloadedItemId());
                    queueEmpty = false;
                    updateCurrentVideo();
                }
            }
        }
    }

    /**
     * Resolves the current queue item to a local video through its signature string; any exception
     * along the chain, such as a null currentItem, media or metadata, leaves currentVideo null.
     */
    private void updateCurrentVideo() {
        try {
            currentVideo
                    = findVideoBySignature(currentItem.getMedia().getMetadata()
                    .getString("queue_item_sig"));
        } catch (Exception e) {
            currentVideo = null;
        }
    }

    /**
     * Linear scan for the mirror position of a receiver item id, returning -1 when the id is
     * absent or the queue is empty; for example, ids [7, 9, 12] with itemId 9 give 1.
     */
    public int indexOfItemId(int itemId) {
        int index = -1;
        if (queueItems.isEmpty()) return index;
        for (int count = 0; count < queueItems.size(); count++) {
            if (queueItems.get(count).getItemId() == itemId) {
                index = count;
                break;
            }
        }
        return index;
    }

    public VideoItem findVideoBySignature(String signature) {
        return videoList.findBySignature(signature);
    }

    /**
     * The move is sent by the item id found at oldIndex, and the local order changes only when the
     * receiver's queue update arrives. Nothing is sent when the indices are equal or there is no
     * client; an out-of-range oldIndex throws IndexOutOfBoundsException.
     */
    public void moveQueueItem(int oldIndex, int newIndex) {
        if (oldIndex != newIndex) {
            RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.queueMoveItemToNewIndex(queueItems.get(oldIndex).getItemId(),
                        newIndex, null);
                Log.v("CastManager", "item moved");
            }
        }
    }

    /**
     * A video whose path is already listed is only marked selected, keeping the existing object
     * and its thumbnail. A new path is appended and a thumbnail extraction is started. The event
     * is posted in both cases.
     */
    public void addVideo(VideoItem video) {
        if (videoList.containsVideo(video)) {
            videoList.findBySignature(video.getPath()).setSelected(true);
        } else {
            videoList.addVideo(video);
            new ThumbnailTask().execute(video);
        }
        // Posts on the default event bus; the string names this event for subscribers.
        eventBus.post("added_video_item");
    }

    public boolean isQueueEmpty() {
        return queueEmpty;
    }

    /**
     * Sends one removal request carrying every mirrored item id and empties the mirror straight
     * away. With no remote client, nothing is removed locally either; queueEmpty and currentItem
     * are left unchanged.
     */
    public void removeAllItems() {
        synchronized (queueLock) {
            if (!queueItems.isEmpty()) {
                RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
                if (remoteMediaClient != null){
                    int[] array = new int[queueItems.size()];
                    for (int i = 0; i < queueItems.size(); i++) {
                        array[i] = queueItems.get(i).getItemId();
                    }
                    remoteMediaClient.queueRemoveItems(array, null);
                    queueItems.clear();
                }
            }
        }
    }

    /**
     * Removes by the item id at the given position and leaves the mirror to the receiver's next
     * queue status; an out-of-range position throws.
     */
    public void removeItem(int position) {
        synchronized (queueLock) {
            RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
            if (remoteMediaClient != null){
                remoteMediaClient.queueRemoveItem(queueItems.get(position).getItemId(), null);
            }
        }
    }

    /**
     * False while no current video is resolved; otherwise the match is decided by isSamePath.
     */
    public boolean isCurrentVideo(VideoItem video) {
        return currentVideo != null
                && video.isSamePath(currentVideo);
    }

    public int getQueueSize() {
        return queueItems.size();
    }

    public MediaQueueItem getQueueItem(int index) {
        return queueItems.get(index);
    }

    public MediaQueueItem getCurrentQueueItem() {
        return currentItem;
    }

    /**
     * Throws NullPointerException when there is no current item, as before any load or after a
     * session end.
     */
    public int getCurrentItemId() {
        return currentItem.getItemId();
    }

    /**
     * Callers get the live mirror, so they see later rebuilds, and any change they make alters it.
     */
    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    /**
     * Builds a new list in video-list order on each call, but the VideoItem objects in it are
     * shared with the video list.
     */
    public ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> selectedItems = new ArrayList<>();
        for (VideoItem video : videoList.getVideos()) {
            if (video.isSelected()) {
                selectedItems.add(video);
            }
        }
        return selectedItems;
    }

    public void clearSelection() {
        for (VideoItem video : videoList.getVideos()) {
            if (video.isSelected()) {
                video.setSelected(false);
            }
        }
    }

    public int getSelectedCount() {
        return getSelectedVideos().size();
    }

    public VideoItem getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Run on session end; the video list, repeat mode, preloaded item and currentVideo are left as
     * they were.
     */
    private void clearState() {
        queueItems.clear();
        queueEmpty = true;
        currentItem = null;
    }

    /**
     * Each callback casts to CastSession, which matches the CastSession.class registration. Only
     * start, resume and end do any work; the other handlers are empty.
     */
    private final class SessionListener implements SessionManagerListener {

        @Override
        public void onSessionEnded(Session session, int error) {
            handleSessionEnded((CastSession) session, error);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            handleSessionResumed((CastSession) session, wasSuspended);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            handleResumeFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarted(Session session, String id) {
            handleSessionStarted((CastSession) session, id);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            handleStartFailed((CastSession) session, error);
        }

        @Override
        public void onSessionEnding(Session session) {
            handleSessionEnding((CastSession) session);
        }

        @Override
        public void onSessionResuming(Session session, String id) {
            handleSessionResuming((CastSession) session, id);
        }

        @Override
        public void onSessionStarting(Session session) {
            handleSessionStarting((CastSession) session);
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            handleSessionSuspended((CastSession) session, reason);
        }

        public void handleSessionStarting(CastSession session) {
        }

        /**
         * A new session brings its own remote client, so reloading here also attaches the queue
         * listener to that client.
         */
        public void handleSessionStarted(CastSession session, String sessionId) {
            loadQueueFromSession();
        }

        public void handleSessionEnding(CastSession session) {
        }

        public void handleSessionResuming(CastSession session, String sessionId) {
        }

        public void handleSessionResumed(CastSession session, boolean wasSuspended) {
            loadQueueFromSession();
        }

        public void handleResumeFailed(CastSession session, int error) {
        }

        public void handleSessionEnded(CastSession session, int error) {
            clearState();
        }

        public void handleStartFailed(CastSession session, int error) {
        }

        public void handleSessionSuspended(CastSession session, int reason) {
        }

    }

    /**
     * Status updates and queue updates both run the same full sync, while preload updates refresh
     * only the preloaded item.
     */
    private final class QueueListener implements RemoteMediaClient.Listener {

        @Override
        public void onStatusUpdated() {
            syncQueueStatus();
        }

        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
            Log.v("CastManager", "onQueueStatusUpdated");
            syncQueueStatus();
        }

        @Override
        public void onPreloadStatusUpdated() {
            RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                MediaStatus status = remoteMediaClient.getMediaStatus();
                if (status != null) {
                    preloadedItem = status.getQueueItemById(status.getPreloadedItemId());
                }
            }
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }

        /**
         * The current item is refreshed before the queue is rebuilt and the current video after
         * it, so both reflect the new status even when it carries no queue list, and a video that
         * only gets its placeholder in this rebuild is already current.
         */
        private void syncQueueStatus() {
            RemoteMediaClient remoteMediaClient = AppUtils.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                MediaStatus status = remoteMediaClient.getMediaStatus();
                if (status != null) {
                    // A null list means the status carries no queue information, and the mirror is
                    // kept; an empty list clears the mirror and sets queueEmpty.
                    List<MediaQueueItem> queueItems = status.getQueueItems();
                    repeatMode = status.getQueueRepeatMode();
                    currentItem = status.getQueueItemById(status.getCurrentItemId());
                    if (queueItems != null) {
                        //reload the queue
                        CastManager.this.queueItems.clear();
                        if (queueItems.size() > 0) {
                            CastManager.this.queueItems.addAll(queueItems);
                            queueEmpty = false;
                            // Each item whose signature does not match a listed path gets a
                            // placeholder VideoItem, so entries queued elsewhere still show in the
                            // video list. It goes through addVideo, which posts the event and
                            // starts a thumbnail task for it.
                            for (MediaQueueItem item : queueItems) {
                                MediaInfo media = item.getMedia();
                                String queueItemSig = media == null || media.getMetadata() == null
                                        ? null : media.getMetadata().getString("queue_item_sig");
                                VideoItem video = findVideoBySignature(queueItemSig);
                                // videos already in the list are not added again, and items with
                                // no signature have nothing to match
                                if (queueItemSig == null
                                        || video != null && videoList.containsVideo(video)) {
                                    continue;
                                }

                                // The signature becomes the path, matching how findBySignature and
                                // containsVideo compare signatures against paths.
                                VideoItem castVideo = new VideoItem(queueItemSig);
                                castVideo.setFromCastQueue(true);
                                castVideo.setSelected(false);
                                addVideo(castVideo);
                            }
                        } else {
                            queueEmpty = true;
                        }
                        Log.d(
                                "CastManager",
                                "Queue is updated with a list of size: " + CastManager.this
                                        .queueItems.size());
                    }
                    updateCurrentVideo();
                }
            }
        }
    }

    /**
     * Videos are matched only by exact path string. Duplicates are kept out by
     * CastManager.addVideo checking containsVideo first, since addVideo here appends
     * unconditionally.
     */
    private class VideoList {
        ArrayList<VideoItem> videos;

        VideoList() {
            videos = new ArrayList<>();
        }

        /**
         * Returns the first video whose path equals the signature, or null for a null signature or
         * when nothing matches.
         */
        VideoItem findBySignature(String signature) {
            if (signature == null) return null;
            for (VideoItem video : videos) {
                if (signature.equals(video.getPath())) {
                    return video;
                }
            }
            return null;
        }

        ArrayList<VideoItem> getVideos() {
            return videos;
        }

        public void addVideo(VideoItem videoItem) {
            videos.add(videoItem);
        }

        /**
         * Any argument that is not a VideoItem gives false; a VideoItem with a null path throws
         * NullPointerException once the list holds any video.
         */
        boolean containsVideo(Object o) {
            if (!(o instanceof VideoItem)) return false;
            String signature = ((VideoItem) o).getPath();
            for (VideoItem video : videos) {
                if (signature.equals(video.getPath())) return true;
            }
            return false;
        }
    }

    /**
     * Extracts a frame off the main thread, stores it on the video and posts the video itself, so
     * subscribers know which item's thumbnail is ready.
     */
    private final class ThumbnailTask extends AsyncTask<VideoItem, Void, Void> {

        @Override
        protected Void doInBackground(VideoItem... params) {
            VideoItem video = params[0];
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The path is passed as a URI with an empty header map.
                retriever.setDataSource(video.getPath(), new HashMap<String, String>());
                Bitmap thumbnail = retriever.getFrameAtTime();
                // Any exception before this point leaves the thumbnail unchanged and posts no
                // event.
                video.setThumbnail(thumbnail);
                eventBus.post(video);
            } catch (Exception e) {
                //do nothing on exception
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    // release declares IOException on newer platforms; nothing is left to free
                }
            }
            return null;
        }
    }
}
