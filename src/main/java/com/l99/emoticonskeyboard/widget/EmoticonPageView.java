/*
 * Wraps a single GridView that fills this RelativeLayout and hands it out through
 * getEmoticonsGridView, so callers set its adapter and its column count from outside.
 */
package com.l99.emoticonskeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

/**
 * One page of the emoticon pager: a grid of emoticon cells.
 */
public class EmoticonPageView extends RelativeLayout {

    private GridView mGvEmotion;

    public GridView getEmoticonsGridView() {
        return mGvEmotion;
    }

    public EmoticonPageView(Context context) {
        this(context, null);
    }

    public EmoticonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGvEmotion = new GridView(context);
        addView(mGvEmotion, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGvEmotion.setGravity(android.view.Gravity.CENTER);
        // With splitting off, a second finger cannot start a touch on another cell while one cell
        // is pressed.
        mGvEmotion.setMotionEventSplittingEnabled(false);
        mGvEmotion.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A cache color hint of 0 is transparent, so the grid draws no solid color behind itself
        // while scrolling.
        mGvEmotion.setCacheColorHint(0);
        mGvEmotion.setVerticalScrollBarEnabled(false);
    }

    /**
     * The value becomes the grid's column count, and STRETCH_COLUMN_WIDTH makes the columns share
     * the width.
     */
    public void setNumColumns(int row) {
        mGvEmotion.setNumColumns(row);
    }
}
