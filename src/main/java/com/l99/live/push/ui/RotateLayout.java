/*
 * Shows its first child turned counterclockwise by `rotation` degrees, for the values 0, 90, 180
 * and 270. onMeasure measures the child with the width and height specs swapped for quarter turns,
 * sizes this view to the turned bounds, then translates and rotates the child about its top-left
 * pivot so it lands inside this view. onLayout gives the child the matching unrotated size.
 * onFinishInflate must run first, because it picks the child and sets the pivot.
 */
package com.l99.live.push.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {
    protected View child;
    private int rotation;


    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(android.R.color.transparent);
    }

    @TargetApi(11)
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        child = getChildAt(0);
        // With a top-left pivot the child turns about its own corner, which is what the
        // translation values in onMeasure assume.
        child.setPivotX(0f);
        child.setPivotY(0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        switch (rotation) {
            case 0:
            case 180:
                child.layout(0, 0, width, height);
                break;
            case 90:
            case 270:
                // The child is laid out unrotated, so for quarter turns it gets the sides swapped
                // and its rotation makes it cover width by height.
                child.layout(0, 0, height, width);
                break;
        }
    }

    @TargetApi(11)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        switch (rotation) {
            case 0:
            case 180:
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
                break;
            case 90:
            case 270:
                // The specs are swapped because after a quarter turn the child's width is bounded
                // by this view's height.
                measureChild(child, heightMeasureSpec, widthMeasureSpec);
                width =  child.getMeasuredHeight();
                height = child.getMeasuredWidth();
                break;
        }
        setMeasuredDimension(width, height);
        switch (rotation) {
            case 0:
                child.setTranslationX(0);
                child.setTranslationY(0);
                break;
            case 90:
                child.setTranslationX(0);
                // At 90 the child, turned counterclockwise about its top-left, spans y from
                // -height to 0, so shifting it down by height moves it to 0..height.
                child.setTranslationY(height);
                break;
            case 180:
                child.setTranslationX(width);
                child.setTranslationY(height);
                break;
            case 270:
                child.setTranslationX(width);
                child.setTranslationY(0);
                break;
        }
        child.setRotation(-rotation);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
