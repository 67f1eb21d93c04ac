/*
 * A plain View that draws a filled bar whose width follows setProgress. The paint colour starts as
 * the primary colour and can be replaced later; both setters call invalidate so the next onDraw
 * uses the new value.
 */
package com.garnevan.videocast.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.garnevan.videocast.R;

/**
 * A thin page load bar: draws progress percent of its width in the progress colour over its own
 * background.
 */
public class CustomProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    /**
     * Both shorter constructors chain to the three-argument one, so the colour is set in one
     * place.
     */
    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(ContextCompat.getColor(context, R.color.primary));
    }

    /**
     * progress is a percentage, 0 to 100.
     */
    public void setProgress(int progress) {
        // Stored as given, with no clamping; onDraw uses it directly, so callers keep it within 0
        // to 100.
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(@ColorRes int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn from the left edge; with a width of 333 and progress of 50, the right
        // edge is 16650 / 100f = 166.5. The float divisor keeps the fraction instead of truncating
        // it.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
