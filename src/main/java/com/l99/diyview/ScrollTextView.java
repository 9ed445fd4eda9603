/*
 * Scrolls a TextView's content sideways in fixed steps and wraps back to the start once the text
 * end has reached the right edge. Messages handled by the handler do the scrolling. The runnable
 * only posts those messages every scrollInterval while scrolling is true; attaching sets that flag
 * and detaching clears it.
 */
package com.l99.diyview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollTextView extends TextView {
    private final int scrollMsgWhat = 0x11;
    private final Runnable scrollRunnable;
    private int scrollStep = 20, scrollInterval = 100, scrollX = 0, maxScrollX;
    private boolean scrolling;

    /**
     * Each message adds 20 to scrollX and wraps when it passes text width minus view width. Text
     * 500px wide in a 300px view scrolls 20, 40 up to 200, then resets to 0; text narrower than
     * the view always stays at 0.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == scrollMsgWhat) {
                scrollX += scrollStep;
                maxScrollX = (int) getPaint().measureText(getText().toString()) - getWidth();
                if (scrollX > maxScrollX) {
                    scrollX = 0;
                }
                ScrollTextView.this.scrollTo(scrollX, 0);
            }
            return true;
        }
    });

    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop blocks in Thread.sleep and checks scrolling once per interval, so it
                // stops within about 100ms of detaching.
                while (scrolling) {
                    try {
                        Thread.sleep(scrollInterval);
                        handler.sendEmptyMessage(scrollMsgWhat);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        scrollStep = 20;
        scrollInterval = 100;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scrolling = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrolling = false;
    }
}
