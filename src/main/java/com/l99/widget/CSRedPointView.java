package com.l99.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red badge: a plain dot when it has no text, a rounded red label with white text otherwise.
 */
public class CSRedPointView extends TextView {

    public CSRedPointView(Context context) {
        this(context, null);
    }

    public CSRedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xf4, 0x3e, 0x3e));
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int minSize = (int) (8 * getResources().getDisplayMetrics().density);
        setMinWidth(minSize);
        setMinHeight(minSize);
    }
}
