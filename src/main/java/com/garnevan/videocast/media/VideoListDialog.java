/*
 * Shows the selected videos in an alert dialog with an OK button. onCreate keeps the activity, and
 * onCreateDialog inflates the list, adds a divider that follows the screen orientation and
 * attaches a new VideoAdapter. Between onCreateView and onDestroyView the fragment listens on the
 * default EventBus. A "added_video_item" string or a visible VideoItem makes the adapter re-read
 * its list.
 */
package com.garnevan.videocast.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;
import com.garnevan.videocast.utils.ListDividerDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListDialog extends DialogFragment {
    private Activity activity;
    private VideoAdapter adapter;
    /**
     * The process-wide default bus, so posts from anywhere in the app reach this dialog while it
     * is registered.
     */
    private EventBus eventBus = EventBus.getDefault();

    public static VideoListDialog newInstance() {
        return new VideoListDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here for onCreateDialog, which the fragment calls after onCreate.
        activity = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // No parent is passed because the view is handed to the builder and has none yet.
        View dialogView = inflater.inflate(R.layout.video_list, null);
        RecyclerView recyclerViewList = (RecyclerView) ButterKnife.findById(dialogView, R.id.items_list);
        int screenOrientation = getResources().getConfiguration().orientation;

        // Portrait gets vertical dividers and landscape horizontal ones; any other orientation
        // value gets no divider.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerViewList.addItemDecoration(new ListDividerDecoration(activity, LinearLayoutManager.VERTICAL));
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerViewList.addItemDecoration(new ListDividerDecoration(activity, LinearLayoutManager.HORIZONTAL));
        }
        // The activity must implement VideoSelectListener, as VideoAdapter casts it to that.
        adapter = new VideoAdapter(activity);
        recyclerViewList.setAdapter(adapter);

        builder.setTitle(R.string.video_list_dialog_title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the fragment is subscribed only while
        // its view exists.
        eventBus.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onNewVideoItemAdded(String event) {
        // Other string events on the bus also reach this method and are ignored; with no
        // threadMode given, EventBus runs it on the posting thread.
        if ("added_video_item".equals(event)) {
            adapter.refreshVideos();
        }
    }

    // Thumbnails are posted from a background thread; the list is redrawn on the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoThumbUpdated(VideoItem videoItem) {
        // Items hidden with setVisible(false) do not trigger a refresh.
        if (videoItem.isVisible()) {
            adapter.refreshVideos();
        }
    }
}
