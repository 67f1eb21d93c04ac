/*
 * Connects the MainActivity fields marked with @Bind to the views of the inflated layout. bind
 * looks each id up as a required view, so a missing id is an error instead of a null field, and
 * casts it to the field's type; unbind sets every field back to null.
 */
package com.garnevan.videocast;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field gets its view in two steps, a required lookup by id and a cast to the field type;
     * the field name string is used in the error for a missing or wrong view.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_search, "field 'mImgSearch'");
        target.mImgSearch = finder.castView(view, R.id.img_search, "field 'mImgSearch'");
        view = finder.findRequiredView(source, R.id.img_reload, "field 'mImgReload'");
        target.mImgReload = finder.castView(view, R.id.img_reload, "field 'mImgReload'");
        view = finder.findRequiredView(source, R.id.img_cancel, "field 'mImgCancel'");
        target.mImgCancel = finder.castView(view, R.id.img_cancel, "field 'mImgCancel'");
        view = finder.findRequiredView(source, R.id.img_clear, "field 'mImgClear'");
        target.mImgClear = finder.castView(view, R.id.img_clear, "field 'mImgClear'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mTopToolbar'");
        target.mTopToolbar = finder.castView(view, R.id.toolbar, "field 'mTopToolbar'");
        view = finder.findRequiredView(source, R.id.et_search_fake, "field 'mSearchShow'");
        target.mSearchShow = finder.castView(view, R.id.et_search_fake, "field 'mSearchShow'");
        view = finder.findRequiredView(source, R.id.et_search, "field 'mSearchHide'");
        target.mSearchHide = finder.castView(view, R.id.et_search, "field 'mSearchHide'");
        view = finder.findRequiredView(source, R.id.launcher, "field 'mLauncher'");
        target.mLauncher = finder.castView(view, R.id.launcher, "field 'mLauncher'");
        view = finder.findRequiredView(source, R.id.tab_num, "field 'mTabNumber'");
        target.mTabNumber = finder.castView(view, R.id.tab_num, "field 'mTabNumber'");
        view = finder.findRequiredView(source, R.id.load_page_progress, "field 'mLoadPageProgress'");
        target.mLoadPageProgress = finder.castView(view, R.id.load_page_progress, "field 'mLoadPageProgress'");
        view = finder.findRequiredView(source, R.id.home_page_layout, "field 'mHomePageLayout'");
        target.mHomePageLayout = finder.castView(view, R.id.home_page_layout, "field 'mHomePageLayout'");
        view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
        target.mSearchBar = finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
        view = finder.findRequiredView(source, R.id.search_bar_show, "field 'mSearchBarShow'");
        target.mSearchBarShow = finder.castView(view, R.id.search_bar_show, "field 'mSearchBarShow'");
        view = finder.findRequiredView(source, R.id.intro_container, "field 'mIntroContainer'");
        target.mIntroContainer = finder.castView(view, R.id.intro_container, "field 'mIntroContainer'");
        view = finder.findRequiredView(source, R.id.tab_num_container, "field 'mTabNumberContainer'");
        target.mTabNumberContainer = finder.castView(view, R.id.tab_num_container, "field 'mTabNumberContainer'");
        view = finder.findRequiredView(source, R.id.cast_mini_controller_container, "field 'mMiniControllerContainer'");
        target.mMiniControllerContainer = finder.castView(view, R.id.cast_mini_controller_container, "field 'mMiniControllerContainer'");
    }

    /**
     * Clears every bound field so the target keeps no references to the old view tree; the fields
     * must be bound again before they are used.
     */
    @Override public void unbind(T target) {
        target.mImgSearch = null;
        target.mImgReload = null;
        target.mImgCancel = null;
        target.mImgClear = null;
        target.mTopToolbar = null;
        target.mSearchShow = null;
        target.mSearchHide = null;
        target.mLauncher = null;
        target.mTabNumber = null;
        target.mLoadPageProgress = null;
        target.mHomePageLayout = null;
        target.mSearchBar = null;
        target.mSearchBarShow = null;
        target.mIntroContainer = null;
        target.mTabNumberContainer = null;
        target.mMiniControllerContainer = null;
    }
}
