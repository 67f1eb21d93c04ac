/*
 * Shows a dialog listing the device names passed in through the fragment arguments, with one
 * clickable row per name. A tap on a row only reports that row's position to the host activity,
 * which must implement DeviceSelectionListener. The list divider follows the screen orientation,
 * and the OK button closes the dialog.
 */
package com.garnevan.videocast.cast;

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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.videocast.R;
import com.garnevan.videocast.utils.ListDividerDecoration;

import java.util.ArrayList;

public class DeviceListDialog extends DialogFragment {

    private Activity hostActivity;

    private ArrayList<String> deviceNames;

    private DeviceSelectionListener deviceSelectionListener;

    /**
     * The names go into the arguments bundle so they survive the fragment being recreated;
     * onCreateDialog reads them back under the same key.
     */
    public static DeviceListDialog newInstance(ArrayList<String> deviceNames) {
        DeviceListDialog fragment = new DeviceListDialog();

        Bundle args = new Bundle();
        args.putStringArrayList("devices_name", deviceNames);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Throws ClassCastException if the host activity does not implement
        // DeviceSelectionListener.
        deviceSelectionListener = (DeviceSelectionListener) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Has to be read before the adapter is created, because getItemCount and onBindViewHolder
        // index this list.
        deviceNames = getArguments().getStringArrayList("devices_name");

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        View contentView = hostActivity.getLayoutInflater()
                .inflate(R.layout.video_list, null);

        RecyclerView rcvDevices = (RecyclerView) ButterKnife.findById(contentView, R.id.items_list);

        // The divider runs vertically in portrait and horizontally in landscape; any other
        // orientation value gets no divider.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rcvDevices.addItemDecoration(new ListDividerDecoration(hostActivity,
                        LinearLayoutManager.VERTICAL));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rcvDevices.addItemDecoration(new ListDividerDecoration(hostActivity,
                        LinearLayoutManager.HORIZONTAL));
                break;
        }

        rcvDevices.setAdapter(new DeviceAdapter());

        builder.setTitle(R.string.device_list_dialog_title)
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }

    public interface DeviceSelectionListener {
        void onDeviceSelected(int position);
    }

    /**
     * Declared as an inner class so it reads deviceNames and deviceSelectionListener directly from
     * the fragment.
     */
    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        @Override
        public DeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.device_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            final String deviceName = deviceNames.get(position);
            holder.mTvName.setText(deviceName);
            holder.mTvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, which indexes
                    // deviceNames; for example, tapping the second row reports 1.
                    deviceSelectionListener.onDeviceSelected(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return deviceNames.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.tv_device_name)
            TextView mTvName;

            ViewHolder(View itemView) {
                super(itemView);
                // Fills mTvName through the generated view binder, which fails if the row layout
                // lacks tv_device_name.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
