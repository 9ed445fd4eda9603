/*
 * A GridView that lays out all its rows at full height instead of scrolling, for use inside a
 * scrolling parent.
 */
package com.l99.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * description: 视图不能滚动的GridView
 */
public class NoScollGridView extends GridView {

    public NoScollGridView(Context context) {
        super(context);
    }

    public NoScollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoScollGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring the height as AT_MOST with a huge size lets GridView report the full height of
        // every row. The size is shifted right by two because the top two bits of a measure spec
        // hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
