package com.l99.ui.userdomain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Scroller;

public class ListViewPro extends ListView {
    private Context context;

    // Y position of the last dispatched touch event
    private float lastTouchY;
    // Set once a touch event has been dispatched
    private boolean touchStarted;
    private final int scrollThreshold = 200;

    private Scroller scroller;

    public ListViewPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.scroller = new Scroller(this.context);
    }

    public ListViewPro(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.scroller = new Scroller(this.context);
    }

    private void markTouchStarted() {
        if (!touchStarted) {
            touchStarted = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // While the scroller is still running, the event goes straight to onTouchEvent
        if (!scroller.isFinished()) return super.onTouchEvent(ev);
        markTouchStarted();
        lastTouchY = ev.getY();
        switch (action) {
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
    }
}
