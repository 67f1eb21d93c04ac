/*
 * Assigns the four @Bind fields of TabManagerActivity from the view tree and clears them again in
 * unbind. Each view is looked up by id as a required view, then cast to the field's type. The
 * quoted field name goes into the error text if the view is missing or has the wrong type.
 */
package com.garnevan.videocast.multitab;

import android.view.View;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class TabManagerActivity$$ViewBinder<T extends TabManagerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;

        view = finder.findRequiredView(source, R.id.tab_num, "field \'mTvTabNumber\'");
        target.mTvTabNumber = finder.castView(view, R.id.tab_num, "field \'mTvTabNumber\'");

        view = finder.findRequiredView(source, R.id.items_list, "field \'mRecyclerView\'");
        target.mRecyclerView = finder.castView(view, R.id.items_list, "field \'mRecyclerView\'");

        view = finder.findRequiredView(source, R.id.tab_num_container, "field \'mTabNumberContainer\'");
        target.mTabNumberContainer = finder.castView(view, R.id.tab_num_container, "field \'mTabNumberContainer\'");

        view = finder.findRequiredView(source, R.id.toolbar, "field \'mToolbar\'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field \'mToolbar\'");
    }

    /**
     * Nulls each field, so the activity no longer holds these views once unbinding has run.
     */
    public void unbind(T target) {
        target.mTvTabNumber = null;
        target.mRecyclerView = null;
        target.mTabNumberContainer = null;
        target.mToolbar = null;
    }
}
