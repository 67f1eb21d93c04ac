/*
 * Shows a non-cancelable progress dialog with a status line. newInstance stores the first status
 * in the arguments, and onCreateDialog reads it, binds mTvStatus and shows it. setStatus updates
 * the text later. onResume sizes the window from dimension resources.
 */
package com.garnevan.videocast.media;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class VideoLoadDialog extends DialogFragment {
    private Activity activity;
    @Bind(R.id.tv_status) TextView mTvStatus;

    /**
     * The status goes into the arguments bundle rather than a field, so the fragment can read it
     * again if the framework recreates it.
     */
    public static VideoLoadDialog newInstance(String status) {
        VideoLoadDialog dialog = new VideoLoadDialog();
        Bundle args = new Bundle();
        args.putString("status", status);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Needs onCreateDialog to have bound mTvStatus first; before that the field is null.
     */
    public void setStatus(String status) {
        mTvStatus.setText(status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String status = getArguments().getString("status");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.loading_progress, null);
        // Binding must come before the setText below, which would otherwise find mTvStatus null.
        ButterKnife.bind(this, dialogView);

        mTvStatus.setText(status);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        // Back must not close it either.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early when there is no dialog or window to size.
        if (getDialog() == null || getDialog().getWindow() == null) return;

        // Sizes come from dimension resources in pixels, and are set here because the dialog
        // window exists by onResume.
        int width = getResources().getDimensionPixelSize(R.dimen.load_video_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.load_video_dialog_height);
        getDialog().getWindow().setLayout(width, height);
    }
}
