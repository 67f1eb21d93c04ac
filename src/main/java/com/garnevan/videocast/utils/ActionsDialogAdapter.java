package com.garnevan.videocast.utils;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.ArrayAdapter;

import com.garnevan.videocast.R;

import java.util.List;

/**
 * Rows of the link actions dialog: each action's label goes in the row layout's action_name text.
 */
public class ActionsDialogAdapter extends ArrayAdapter<String> {

    public ActionsDialogAdapter(Context context, @LayoutRes int layout, List<String> actions) {
        super(context, layout, R.id.action_name, actions);
    }
}
