package com.l99.widget.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager that catches the exceptions thrown from onInterceptTouchEvent
 * (e.g. IllegalArgumentException: pointerIndex out of range), logs them
 * and ignores the event.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Returning false below leaves the event unintercepted, so it still reaches the
            // children.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {//不处理异常
            Log.e("HackyViewPager","hacky viewpager error1");
        } catch (ArrayIndexOutOfBoundsException e) {//不处理异常
            Log.e("HackyViewPager","hacky viewpager error2");
        }
        return false;
    }

}
