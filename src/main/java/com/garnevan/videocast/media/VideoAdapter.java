/*
 * Shows the selected cast videos as rows and sends the user's choice to the hosting activity. The
 * constructor takes the activity as both context and VideoSelectListener, has the app component
 * fill castManager and appSettings, then reads the selected list from castManager. Each bound row
 * shows a thumbnail and a title, and has two handlers. A tap on the row asks for a cast, and the
 * popup menu asks for a cast or a queue add. refreshVideos re-reads the list when it changes
 * elsewhere.
 */
package com.garnevan.videocast.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.setting.AppPreferences;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    public interface VideoSelectListener {
        void onCastRequested(VideoItem video);
        void onQueueRequested(VideoItem video);
    }

    /**
     * Package-private so the members injector can assign it; it stays null until inject runs.
     */
    CastManager castManager;
    AppPreferences appSettings;
    /**
     * Holds the list reference returned by castManager; refreshVideos swaps it for a fresh one,
     * and getItemCount and onBindViewHolder read it.
     */
    private ArrayList<VideoItem> videos;
    private Activity activity;
    private VideoSelectListener listener;

    /**
     * The activity must implement VideoSelectListener, or the cast throws ClassCastException.
     * Injection has to come before the first read of castManager, which is null until then.
     */
    VideoAdapter(Activity activity) {
        this.activity = activity;
        listener = (VideoSelectListener) activity;
        VideoCastApp.getComponent().inject(this);
        videos = castManager.getSelectedVideos();
    }

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself; the parent is
        // still passed so the row's layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Re-reads the list and rebinds every visible row, since the adapter cannot tell which items
     * changed.
     */
    public void refreshVideos() {
        videos = castManager.getSelectedVideos();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VideoAdapter.ViewHolder holder, int position) {
        // position indexes directly into videos, so the list must not shrink between getItemCount
        // and this call.
        final VideoItem item = videos.get(position);

        // theme 1 uses the white popup menu icon
        if (appSettings.getAppTheme() == 1) {
            holder.mImgPopup.setImageResource(R.drawable.ic_menu_3dots_white);
        }
        Bitmap thumb = item.getThumbnail();
        // Falls back to decoding the default icon resource when the item has no thumbnail yet, so
        // a recycled row never keeps another video's image.
        Bitmap image = thumb != null ? thumb
                : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_default_video_icon_24);
        holder.mImgThumb.setImageBitmap(image);
        holder.mTvTitle.setText(item.getDescription());
        // Handlers are set again on every bind so that a recycled holder's clicks refer to the
        // item now at this position, captured as the final item.
        holder.mImgPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, holder.mImgPopup);
                popupMenu.getMenuInflater().inflate(R.menu.videos_list_popup_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_cast:
                                listener.onCastRequested(item);
                                break;
                            case R.id.action_add_to_queue:
                                listener.onQueueRequested(item);
                            default:
                                break;
                        }
                        // Returning true marks every menu click as handled, including ids not
                        // matched above.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        // A tap anywhere on the row does the same as the menu's cast action.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCastRequested(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.root_view) LinearLayout mRootView;
        @Bind(R.id.img_thumbnail) ImageView mImgThumb;
        @Bind(R.id.tv_title) TextView mTvTitle;
        @Bind(R.id.img_popup_menu) ImageView mImgPopup;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the four annotated fields from itemView, so they are usable as soon as the
            // holder is built.
            ButterKnife.bind(this, itemView);
        }
    }
}
