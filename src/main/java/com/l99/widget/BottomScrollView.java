/*
 * ScrollView that forwards every over-scroll with a non-zero vertical offset to a listener,
 * passing whether the vertical scroll was clamped.
 */
package com.l99.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 纵向越界滚动时通知监听器
 */
@SuppressLint("NewApi") public class BottomScrollView extends ScrollView {
    private ScrollToBottomListener listener;

    public BottomScrollView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * Over-scrolls at offset 0, the top edge, are skipped, so only the far end is reported.
     */
    @Override protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollY != 0 && listener != null) {
            listener.onScrollToBottom(clampedY);
        }
    }

    public void setOnScrollToBottomLintener(ScrollToBottomListener listener) {
        this.listener = listener;
    }

    public interface ScrollToBottomListener {
        public void onScrollToBottom(boolean scrolledToBottom);
    }
}
