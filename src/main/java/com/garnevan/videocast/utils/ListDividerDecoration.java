package com.garnevan.videocast.utils;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Draws the theme's list divider between the rows of a list; orientation is the list's
 * (LinearLayoutManager.VERTICAL or HORIZONTAL).
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
