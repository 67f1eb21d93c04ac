/*
 * Fills CustomMiniController's seven view fields from the fragment's inflated layout, then clears
 * them on unbind. Each field goes through the same two steps: find a required view by id, then
 * cast it to the field's type. So a missing id, or a view of the wrong type, fails inside bind and
 * not later in the fragment. bind has to run before the fragment's setup code reads any of these
 * fields, and unbind releases them again.
 */
package com.garnevan.videocast.cast.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

/**
 * View binder for {@link com.garnevan.videocast.cast.controls.CustomMiniController}.
 */
public class CustomMiniController$$ViewBinder<T extends com.garnevan.videocast.cast.controls.CustomMiniController> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field is found in the source as a required view and then cast to the field's type. The
     * quoted name labels the field for lookup messages.
     */
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_playback_toggle, "field 'mImgPlayPauseToggle'");
        target.mImgPlayPauseToggle = finder.castView(view, R.id.img_playback_toggle, "field 'mImgPlayPauseToggle'");
        view = finder.findRequiredView(source, R.id.img_mute_toggle, "field 'mImgMuteToggle'");
        target.mImgMuteToggle = finder.castView(view, R.id.img_mute_toggle, "field 'mImgMuteToggle'");
        view = finder.findRequiredView(source, R.id.img_stop_casting, "field 'mImgStopCasting'");
        target.mImgStopCasting = finder.castView(view, R.id.img_stop_casting, "field 'mImgStopCasting'");
        // R.id.container becomes mContainerCurrent, the area whose click opens ControlActivity.
        view = finder.findRequiredView(source, R.id.container, "field 'mContainerCurrent'");
        target.mContainerCurrent = finder.castView(view, R.id.container, "field 'mContainerCurrent'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
        // The progress bar is later handed to the media controller, which keeps it in step with
        // playback.
        view = finder.findRequiredView(source, R.id.progress, "field 'mPlayingProgress'");
        target.mPlayingProgress = finder.castView(view, R.id.progress, "field 'mPlayingProgress'");
        // R.id.mini_controller is the layout's outer container, which the fragment colors by
        // theme.
        view = finder.findRequiredView(source, R.id.mini_controller, "field 'mContainerAll'");
        target.mContainerAll = finder.castView(view, R.id.mini_controller, "field 'mContainerAll'");
    }

    /**
     * Only the seven view fields are nulled. Non-view state such as settings or the loaded icons
     * is left as it is.
     */
    @Override public void unbind(T target) {
        target.mImgPlayPauseToggle = null;
        target.mImgMuteToggle = null;
        target.mImgStopCasting = null;
        target.mContainerCurrent = null;
        target.mTvTitle = null;
        target.mPlayingProgress = null;
        target.mContainerAll = null;
    }
}
