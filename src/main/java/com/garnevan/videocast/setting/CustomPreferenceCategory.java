/*
 * PreferenceCategory that restyles its title every time its row view is bound, taking the text
 * color and size from app resources.
 */
package com.garnevan.videocast.setting;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garnevan.videocast.R;

public class CustomPreferenceCategory extends PreferenceCategory {
    /**
     * Kept for the color and dimension lookups in onBindView.
     */
    private Context context;

    public CustomPreferenceCategory(Context context) {
        super(context);
        this.context = context;
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // The base binding runs first and fills in the title text; the color and size set below
        // then override its styling.
        super.onBindView(view);
        // The bound row must contain a view with android.R.id.title; otherwise findViewById
        // returns null and setTextColor throws.
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTextColor(ContextCompat.getColor(context, R.color.setting_category_title));
        // getDimension returns pixels, so the size is set in pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.setting_category_title));
    }
}
