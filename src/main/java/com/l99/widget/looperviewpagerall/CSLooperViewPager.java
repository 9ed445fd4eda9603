/*
 * ViewPager that moves forward one page at a time, driven by a repeating delayed Handler message,
 * and is meant to work with CSBaseLooperViewPagerAdapter's near-endless page count. setAdapter
 * jumps to a page far from zero, and startAutoScroll and stopAutoScroll queue or clear the timer.
 * Touch handling pauses the timer while a finger is down and restarts it on release. Only one
 * advance message is pending at a time, because every path that schedules one clears the queue
 * first.
 */
package com.l99.widget.looperviewpagerall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class CSLooperViewPager extends ViewPager {

    private CSBaseLooperViewPagerAdapter adapter;
    /**
     * Delay in milliseconds between automatic page turns, and the pause after a touch ends. A
     * change takes effect from the next scheduled message.
     */
    private int duration = 4000;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler handler = new LooperHandler(this);

    public CSLooperViewPager(Context context) {
        this(context, null);
    }

    public CSLooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setAdapter(PagerAdapter pagerAdapter) {
        super.setAdapter(pagerAdapter);
        //扩展的BaseLooperViewPagerAdapter并不自动调用notifyDataSetChanged方法，所以在setAdapter前，请先将数据准备好
        if (pagerAdapter instanceof CSBaseLooperViewPagerAdapter) {
            adapter = (CSBaseLooperViewPagerAdapter) pagerAdapter;
            // Starting at a multiple of the real count shows the first item and leaves plenty of
            // room to swipe backwards. With 3 items this is page 30000, and 30000 % 3 is 0.
            setCurrentItem(adapter.getRealCount() * 10000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 触摸时停止自动滚动
                handler.removeCallbacksAndMessages(null);
                break;
            // Releasing or cancelling a touch restarts the countdown from a full duration.
            case MotionEvent.ACTION_UP:
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(1, duration);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(1, duration);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, duration);
    }

    /**
     * 结束自动滚动
     */
    public void stopAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    private static class LooperHandler extends Handler {
        private WeakReference<CSLooperViewPager> pagerRef;

        public LooperHandler(CSLooperViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            // A queued message keeps this handler alive but holds the pager only weakly, so a
            // collected pager simply ends the loop.
            CSLooperViewPager pager = pagerRef.get();
            if (pager == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Nothing is rescheduled on this path, so advancing stays off until
                    // startAutoScroll is called or a touch ends.
                    if (pager.adapter == null || pager.adapter.getRealCount() == 0) {
                        return;
                    }
                    if (pager.adapter.getRealCount() == 1) {
                        removeCallbacksAndMessages(null);
                        return;
                    }
                    removeCallbacksAndMessages(null);
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    sendEmptyMessageDelayed(1, pager.duration);
                default:
                    break;
            }
        }
    }
}
