/*
 * Binds VideoLoadDialog's status text field to the tv_status view found under the source. unbind
 * sets that field back to null.
 */
package com.garnevan.videocast.media;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class VideoLoadDialog$$ViewBinder<T extends VideoLoadDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_status, "field 'mTvStatus'");
    target.mTvStatus = finder.castView(view, R.id.tv_status, "field 'mTvStatus'");
  }

  public void unbind(T target) {
    target.mTvStatus = null;
  }
}
