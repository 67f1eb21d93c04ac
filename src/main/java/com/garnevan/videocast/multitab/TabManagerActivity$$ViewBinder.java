/*
 * Assigns the four @Bind fields of TabManagerActivity from the view tree and clears them again in
 * unbind. Each view is looked up by id as a required view, then cast to the field's type. The
 * quoted field name goes into the error text if the view is missing or has the wrong type.
 */
package com.garnevan.videocast.multitab;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.videocast.R;

public class TabManagerActivity$$ViewBinder<T extends TabManagerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;

        view = (View) finder.findRequiredView(source, R.id.tab_num, "field \'mTvTabNumber\'");
        target.mTvTabNumber = (TextView) finder.castView(view, R.id.tab_num, "field \'mTvTabNumber\'");

        view = (View) finder.findRequiredView(source, R.id.items_list, "field \'mRecyclerView\'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.items_list, "field \'mRecyclerView\'");

        view = (View) finder.findRequiredView(source, R.id.tab_num_container, "field \'mTabNumberContainer\'");
        target.mTabNumberContainer = (FrameLayout) finder.castView(view, R.id.tab_num_container, "field \'mTabNumberContainer\'");

        view = (View) finder.findRequiredView(source, R.id.toolbar, "field \'mToolbar\'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field \'mToolbar\'");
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
