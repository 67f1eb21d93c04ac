/*
 * Connects the four view fields of a VideoAdapter row holder to the views in one inflated row.
 * bind looks up each id under the given source, casts the view to the field's type and stores it.
 * unbind sets the same four fields back to null. The quoted field names only label the field in
 * the finder's failure message when an id is missing.
 */
package com.garnevan.videocast.media;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class VideoAdapter$ViewHolder$$ViewBinder<T extends VideoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_thumbnail, "field 'mImgThumb'");
    target.mImgThumb = finder.castView(view, R.id.img_thumbnail, "field 'mImgThumb'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.img_popup_menu, "field 'mImgPopup'");
    target.mImgPopup = finder.castView(view, R.id.img_popup_menu, "field 'mImgPopup'");
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
  }

  /**
   * Drops the holder's references to the row views, field for field, in the same set that bind
   * filled.
   */
  public void unbind(T target) {
    target.mImgThumb = null;
    target.mTvTitle = null;
    target.mImgPopup = null;
    target.mRootView = null;
  }
}
