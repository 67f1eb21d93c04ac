/*
 * Fills the four view fields of a queue row holder by resource id and clears them on unbind. Each
 * id must exist in the row view and match its field's type, or the required lookup fails during
 * bind. Binding happens when the holder is constructed, so all four fields are set before the
 * adapter binds data into them.
 */
package com.garnevan.videocast.cast.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

/**
 * View binder for {@link QueueAdapter.QueueItemViewHolder}.
 */
public class QueueAdapter$QueueItemViewHolder$$ViewBinder<T extends QueueAdapter.QueueItemViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each id is looked up in the source as a required view, then cast to the type of its bound
     * field.
     */
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.thumb, "field 'mImgThumb'");
        target.mImgThumb = finder.castView(view, R.id.thumb, "field 'mImgThumb'");
        // mContainer is a ViewGroup, so castView casts the container view to that type.
        view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
        view = finder.findRequiredView(source, R.id.actions, "field 'mImgActions'");
        target.mImgActions = finder.castView(view, R.id.actions, "field 'mImgActions'");
        // The title view is the one the adapter fills with the item's metadata title.
        view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
        target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    }

    /**
     * Clears the same four fields that bind set.
     */
    @Override public void unbind(T target) {
        target.mImgThumb = null;
        target.mContainer = null;
        target.mImgActions = null;
        target.mTitleView = null;
    }
}
