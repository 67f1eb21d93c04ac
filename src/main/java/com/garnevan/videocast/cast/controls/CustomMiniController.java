/*
 * A fragment that shows a compact cast controller: title, progress, play/pause, mute and stop,
 * plus a tap area that opens ControlActivity. It relies on onInflate, which runs when the fragment
 * is declared in a layout, to inject settings, read the theme and load the four icons.
 * onCreateView then uses those icons. onCreateView builds a UIMediaController and binds the views
 * to it, so the panel is hidden while no media session exists. onDestroy disposes of that
 * controller. Stop goes through the remote media client rather than the controller.
 */
package com.garnevan.videocast.cast.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.garnevan.videocast.R;
import com.garnevan.videocast.app.VideoCastApp;
import com.garnevan.videocast.setting.AppPreferences;
import com.garnevan.videocast.utils.AppUtils;

public class CustomMiniController extends Fragment implements View.OnClickListener {
    AppPreferences settings;
    @Bind(R.id.img_playback_toggle)
    ImageView mImgPlayPauseToggle;
    @Bind(R.id.img_mute_toggle)
    ImageView mImgMuteToggle;
    @Bind(R.id.img_stop_casting)
    ImageView mImgStopCasting;
    @Bind(R.id.container)
    RelativeLayout mContainerCurrent;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.progress)
    ProgressBar mPlayingProgress;
    @Bind(R.id.mini_controller)
    LinearLayout mContainerAll;
    private Activity activity;
    /**
     * Slots are fixed: 0 is play, 1 is pause, 2 is mute toggle and 3 is stop. loadControlIcons
     * fills them.
     */
    private Drawable[] controlIcons = new Drawable[4];
    /**
     * Theme value read from settings. A value of 1 selects white icons and the dark background;
     * any other value selects black icons and the light background.
     */
    private int theme;
    private UIMediaController mediaController;

    private Drawable loadDrawable(int id) {
        return getResources().getDrawable(id);
    }

    private void loadControlIcons() {
        // Theme 1 is the dark theme
        if (theme == 1) {
            controlIcons[0] = loadDrawable(R.drawable.ic_control_play_white_36dp);
            controlIcons[1] = loadDrawable(R.drawable.ic_control_pause_white_36dp);
            controlIcons[2] = loadDrawable(R.drawable.ic_control_mute_toggle_white);
            controlIcons[3] = loadDrawable(R.drawable.ic_control_stop_white_36dp);
        } else {
            controlIcons[0] = loadDrawable(R.drawable.ic_control_play_black_36dp);
            controlIcons[1] = loadDrawable(R.drawable.ic_control_pause_black_36dp);
            controlIcons[2] = loadDrawable(R.drawable.ic_control_mute_toggle_black);
            controlIcons[3] = loadDrawable(R.drawable.ic_control_stop_black_36dp);
        }
    }

    private void bindPlayPauseToggle() {
        mImgPlayPauseToggle.setImageDrawable(controlIcons[0]);
        // The play icon is shown first. The controller then swaps between the play and pause
        // drawables as remote playback changes. No stop drawable or loading view is given, and
        // false keeps the button visible when nothing is playing.
        mediaController.bindImageViewToPlayPauseToggle(mImgPlayPauseToggle, controlIcons[0], controlIcons[1],
                null, null, false);
    }

    private void bindMuteToggle() {
        mImgMuteToggle.setImageDrawable(controlIcons[2]);
        // Muting is left to the controller. Only the icon is set here, once.
        mediaController.bindImageViewToMuteToggle(mImgMuteToggle);
    }

    private void bindStopButton() {
        mImgStopCasting.setImageDrawable(controlIcons[3]);
        // Stop clicks come back to this fragment's onClick and are not routed through the media
        // controller.
        mImgStopCasting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The two checks are independent. A clicked view matches at most one of them, because the
        // fields hold different views.
        if (view == mContainerCurrent) {
            Intent intent = new Intent(activity, ControlActivity.class);
            activity.startActivity(intent);
        }
        if (view == mImgStopCasting) {
            RemoteMediaClient client = AppUtils.getRemoteMediaClient();
            // When no client is returned, the click does nothing.
            if (client != null) {
                client.stop();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaController = new UIMediaController(getActivity());
        View view = inflater.inflate(R.layout.mini_controller, container);
        // The view starts hidden. The session binding below shows it only while a cast media
        // session is active.
        view.setVisibility(View.GONE);
        // Binding must come before the controller calls below, which would otherwise receive null
        // fields.
        ButterKnife.bind(this, view);

        mediaController.bindViewVisibilityToMediaSession(view, View.GONE);
        mediaController.bindTextViewToMetadataOfCurrentItem(mTvTitle, MediaMetadata.KEY_TITLE);
        mediaController.bindProgressBar(mPlayingProgress);
        mContainerCurrent.setOnClickListener(this);

        // Same theme rule as for the icons: 1 gives the dark background.
        mContainerAll.setBackgroundResource(theme == 1 ? R.color.background_dark : R.color.background_light);

        bindPlayPauseToggle();
        bindMuteToggle();
        bindStopButton();

        return view;
    }

    @Override
    public void onDestroy() {
        // The controller exists only if onCreateView ran. Setting it to null keeps a second
        // onDestroy from disposing it again.
        if (mediaController != null) {
            mediaController.dispose();
            mediaController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // Injection fills settings, which the next line reads, so this order must hold.
        VideoCastApp.getComponent().inject(this);

        theme = settings.getAppTheme();
        activity = getActivity();
        loadControlIcons();
    }
}
