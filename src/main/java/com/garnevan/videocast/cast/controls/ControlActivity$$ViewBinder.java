/*
 * Fills ControlActivity's bound view fields from a view source and clears them again. bind passes
 * each resource ID with a description naming its field through the finder, then casts the result
 * with castView to the field's type before assigning it. unbind sets every one of those fields
 * back to null. The IDs and fields match the @Bind annotations in ControlActivity one for one, so
 * adding, removing or renaming a bound view means changing both places.
 */
package com.garnevan.videocast.cast.controls;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class ControlActivity$$ViewBinder<T extends ControlActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fields are handled in the order they are declared in ControlActivity; each one pairs a single
   * resource ID with a description that names the field, and the same pair is passed to both
   * finder calls.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.seek_bar_volume, "field 'mVolumeSlider'");
    target.mVolumeSlider = finder.castView(view, R.id.seek_bar_volume, "field 'mVolumeSlider'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_current_position, "field 'mTvCurrentPosition'");
    target.mTvCurrentPosition = finder.castView(view, R.id.tv_current_position, "field 'mTvCurrentPosition'");
    view = finder.findRequiredView(source, R.id.tv_duration, "field 'mTvDuration'");
    target.mTvDuration = finder.castView(view, R.id.tv_duration, "field 'mTvDuration'");
    view = finder.findRequiredView(source, R.id.seek_bar_time, "field 'mPositionSlider'");
    target.mPositionSlider = finder.castView(view, R.id.seek_bar_time, "field 'mPositionSlider'");
    view = finder.findRequiredView(source, R.id.img_play_pause_toggle, "field 'mImgPlayPauseToggle'");
    target.mImgPlayPauseToggle = finder.castView(view, R.id.img_play_pause_toggle, "field 'mImgPlayPauseToggle'");
    view = finder.findRequiredView(source, R.id.img_rewind_30s, "field 'mImgRewind30sButton'");
    target.mImgRewind30sButton = finder.castView(view, R.id.img_rewind_30s, "field 'mImgRewind30sButton'");
    view = finder.findRequiredView(source, R.id.img_forward_30s, "field 'mImgForward30sButton'");
    target.mImgForward30sButton = finder.castView(view, R.id.img_forward_30s, "field 'mImgForward30sButton'");
    view = finder.findRequiredView(source, R.id.btn_set_volume_min, "field 'mImgSetVolumeMin'");
    target.mImgSetVolumeMin = finder.castView(view, R.id.btn_set_volume_min, "field 'mImgSetVolumeMin'");
    view = finder.findRequiredView(source, R.id.btn_set_volume_max, "field 'mImgSetVolumeMax'");
    target.mImgSetVolumeMax = finder.castView(view, R.id.btn_set_volume_max, "field 'mImgSetVolumeMax'");
    view = finder.findRequiredView(source, R.id.img_video_thumb, "field 'mImgVideoThumb'");
    target.mImgVideoThumb = finder.castView(view, R.id.img_video_thumb, "field 'mImgVideoThumb'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * After this the activity's view fields are all null again, so nothing may touch them until bind
   * runs once more.
   */
  @Override public void unbind(T target) {
    target.mVolumeSlider = null;
    target.mTvTitle = null;
    target.mTvCurrentPosition = null;
    target.mTvDuration = null;
    target.mPositionSlider = null;
    target.mImgPlayPauseToggle = null;
    target.mImgRewind30sButton = null;
    target.mImgForward30sButton = null;
    target.mImgSetVolumeMin = null;
    target.mImgSetVolumeMax = null;
    target.mImgVideoThumb = null;
    target.mRecyclerView = null;
  }
}
