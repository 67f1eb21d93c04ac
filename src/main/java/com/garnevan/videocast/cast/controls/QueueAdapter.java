/*
 * Shows the cast queue held by CastManager as RecyclerView rows and passes drag and swipe gestures
 * from QueueTouchCallback back into that queue. Count, items and ids are all read from castQueue
 * on demand, so the adapter keeps no copy of the queue. castQueue must be injected, which the
 * constructor does, before RecyclerView asks for anything. Row clicks reach the listener with the
 * clicked container, which carries its MediaQueueItem as a tag.
 */
package com.garnevan.videocast.cast.controls;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.media.VideoItem;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueItemViewHolder>
        implements QueueTouchCallback.SwipeMoveListener {
    private OnQueueItemClickListener itemClickListener;
    /**
     * Set by the injector, so it stays package-private.
     */
    CastManager castQueue;

    QueueAdapter(OnQueueItemClickListener listener) {
        VideoCastApp.getComponent().inject(this);
        itemClickListener = listener;
        // Stable ids come from getItemId, which uses the queue item's own id. This lets
        // RecyclerView keep track of rows across moves.
        setHasStableIds(true);
    }

    @Override
    public QueueItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(QueueItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public QueueItemViewHolder createItemViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_row, parent, false);
        return new QueueItemViewHolder(view);
    }

    @Override
    public void onItemSwiped(int position) {
        // The position is the holder's adapter position, as reported by QueueTouchCallback.
        castQueue.removeItem(position);
    }

    public void bindItemViewHolder(QueueItemViewHolder holder, int position) {
        MediaQueueItem item = castQueue.getQueueItem(position);
        // Keyed by a string resource id, so the click listener can recover the MediaQueueItem from
        // the view alone.
        holder.mContainer.setTag(R.string.queue_tag_item, item);
        // A fresh listener is attached on every bind. It reads itemClickListener only when a click
        // happens.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onQueueItemClicked(view);
            }
        });
        MediaMetadata metaData = item.getMedia().getMetadata();
        // With no metadata the title is set to null, which also clears any text left from a
        // recycled row.
        holder.mTitleView.setText(metaData == null ? null : metaData.getString(MediaMetadata.KEY_TITLE));
        // Thumbnails are found through a custom metadata key. If the key or the video is missing,
        // the row shows the default icon rather than the image its recycled view had.
        String signature = metaData == null ? null : metaData.getString("queue_item_sig");
        holder.mImgThumb.setImageResource(R.drawable.ic_default_video_icon_24);
        if (signature != null) {
            VideoItem video = castQueue.findVideoBySignature(signature);
            if (video != null && video.getThumbnail() != null) {
                holder.mImgThumb.setImageBitmap(video.getThumbnail());
            }
        }

        // The row matching the current queue item gets the playing background. Every other row is
        // reset, so recycled views do not keep it.
        if (item.equals(castQueue.getCurrentQueueItem())) {
            holder.mContainer.setBackgroundResource(R.drawable.bg_item_current_playing_state);
        } else {
            holder.mContainer.setBackgroundResource(R.drawable.bg_item_normal_state);
        }
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        boolean moved = false;
        // Same position: the queue is left unchanged and false is returned.
        if (fromPosition == toPosition) {
            moved = false;
        } else {
            // The queue changes before the notify call, so any rebind caused by the notification
            // reads the new order. For example, moving from 0 to 2 puts the first item third, and
            // the two after it shift up by one.
            castQueue.moveQueueItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            moved = true;
        }
        return moved;
    }

    @Override
    public int getItemCount() {
        // Read live from CastManager on each call.
        return castQueue.getQueueSize();
    }

    @Override
    public long getItemId(int position) {
        MediaQueueItem item = castQueue.getQueueItem(position);
        return item.getItemId();
    }

    /**
     * Hooks that QueueTouchCallback calls on a row when a drag or swipe starts and when that row's
     * view is cleared.
     */
    interface ItemTouchHolder {
        void onItemSelected();

        void onItemReleased();
    }

    /**
     * Receives the container view that was clicked. Its queue_tag_item tag holds the row's
     * MediaQueueItem.
     */
    public static interface OnQueueItemClickListener {
        void onQueueItemClicked(View view);
    }

    // This is the actual views that we use to populate the media queue data into.
    static class QueueItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHolder {
        @Bind(R.id.thumb)
        ImageView mImgThumb;
        @Bind(R.id.container)
        ViewGroup mContainer;
        @Bind(R.id.actions)
        ImageView mImgActions;
        @Bind(R.id.title)
        TextView mTitleView;

        QueueItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemReleased() {
            // After a drag or swipe ends, the whole row's background is reset to transparent.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
