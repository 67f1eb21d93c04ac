/*
 * Supplies one row per tab to the tab manager's RecyclerView, showing a title, a thumbnail, a
 * close button and a highlight on the current tab. Rows read the tab list and the current index
 * from the injected TabManager. Tapping a thumbnail makes that tab current and finishes the
 * activity with "open_tab". The close button removes the tab and adjusts the current index. It
 * then either refreshes the list and the counter or, when no tabs remain, finishes with
 * "clear_all_tab".
 */
package com.garnevan.videocast.multitab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.web.BrowserWebView;

import java.io.FileInputStream;

public class TabManagerAdapter extends RecyclerView.Adapter<TabManagerAdapter.ViewHolder> {
    TabManager tabManager;
    AppPreferences settings;
    /**
     * Used to open the stored thumbnail file, to update the counter and to set the result before
     * finishing.
     */
    private TabManagerActivity activity;

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tab_title) TextView title;
        @Bind(R.id.tab_close) ImageView close;
        @Bind(R.id.tab_thumb) ImageView thumb;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    TabManagerAdapter(TabManagerActivity activity) {
        // Fills tabManager and settings, which every later bind and getItemCount call reads.
        VideoCastApp.getComponent().inject(this);
        this.activity = activity;
    }

    @Override
    public TabManagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_manager_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabManagerAdapter.ViewHolder holder, int position) {
        // Captured at bind time and reused by the close handler, so it is the index as of this
        // bind, not as of the click.
        final int currentIndex = tabManager.getCurrentIndex();

        // position stays below tabManager.getCount(), since getItemCount returns that count.
        final BrowserWebView tab = tabManager.getTabs().get(position);

        holder.title.setText(tab.getTitle());

        // The home page shows a stored thumbnail instead of the tab's own one
        if ("file:///android_asset/HOME_PAGE.html".equals(tab.getUrl())) {
            try {
                // A failure to open or decode the stored file falls through to the tab's own
                // thumbnail in the catch block.
                FileInputStream inputStream = activity.openFileInput("home_page_thumb.png");
                Bitmap thumb = BitmapFactory.decodeStream(inputStream);

                holder.thumb.setImageBitmap(thumb);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                holder.thumb.setImageBitmap(tab.getThumbnail());
            }
        } else {
            holder.thumb.setImageBitmap(tab.getThumbnail());
        }

        int highlightBg = (position == currentIndex)
                ? R.drawable.bg_recycleview_current_item : 0;
        // A resource id of 0 clears the background, so a recycled holder loses the highlight it
        // had for an earlier position.
        holder.thumb.setBackgroundResource(highlightBg);

        // 1 is the dark theme
        int closeButtonResId = (settings.getAppTheme() == 1) ?
                R.drawable.ic_close_white : R.drawable.ic_close_black;
        holder.close.setImageResource(closeButtonResId);

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's live position is used because rows shift after earlier removals.
                int adapterPos = holder.getAdapterPosition();
                //Update current index
                if ((adapterPos == currentIndex && adapterPos == tabManager.getCount() - 1)
                        || adapterPos < currentIndex) {
                    // The index drops by one when the closed tab sits before the current one, or
                    // when it is both the current tab and the last. With 3 tabs and current 2,
                    // closing 0 or 1 gives current 1, which is still the same tab once the list
                    // shrinks. Closing 2 also gives 1, the new last tab. With current 1, closing 1
                    // keeps index 1, which then points at the tab that followed.
                    tabManager.setCurrentIndex(currentIndex - 1);
                }

                // Removal comes after the index update, because those checks compare against the
                // count before removal.
                tabManager.removeTab(tab);
                int tabCount = tabManager.getCount();
                if (tabCount == 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("tab_action",
                            "clear_all_tab");
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                } else {
                    // The whole list is rebound, so every row's highlight and captured index are
                    // refreshed.
                    notifyDataSetChanged();
                    activity.setTabNumber(tabCount);
                }
            }

        });

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Update current index
                tabManager.setCurrentIndex(holder.getAdapterPosition());
                // The tapped row becomes the current tab before the caller is told to open it.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("tab_action", "open_tab");
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabManager.getCount();
    }
}
