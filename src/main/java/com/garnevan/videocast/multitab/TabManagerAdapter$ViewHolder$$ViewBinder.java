/*
 * Assigns the title, close and thumb views of a tab row's ViewHolder from its item view. Each is
 * found by id as a required view, cast to the field's type, and named in the error text on
 * failure. unbind sets all three back to null.
 */
package com.garnevan.videocast.multitab;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class TabManagerAdapter$ViewHolder$$ViewBinder<T extends TabManagerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.tab_title, "field \'title\'");
        target.title = finder.castView(view, R.id.tab_title, "field \'title\'");

        view = finder.findRequiredView(source, R.id.tab_close, "field \'close\'");
        target.close = finder.castView(view, R.id.tab_close, "field \'close\'");

        view = finder.findRequiredView(source, R.id.tab_thumb, "field \'thumb\'");
        target.thumb = finder.castView(view, R.id.tab_thumb, "field \'thumb\'");
    }

    public void unbind(T target) {
        target.title = null;
        target.close = null;
        target.thumb = null;
    }
}
