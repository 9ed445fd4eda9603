package com.l99.dashboard.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The column of a post's media and text blocks, stacked top to bottom in the order the post
 * gives them.
 */
public class MPDashboardLayout extends LinearLayout {

    public MPDashboardLayout(Context context) {
        this(context, null);
    }

    public MPDashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
