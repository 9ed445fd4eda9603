/*
 * Lays out the first child at full width with the others in a row after it, and reveals those
 * others by scrolling its own content. onInterceptTouchEvent takes over once the finger moves
 * sideways past the touch slop. onTouchEvent then scrolls between 0 and the menu width, and on
 * release snaps open or closed at the halfway point. Whether the menu is open is read only from
 * the scroll position.
 */
package com.l99.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the row and whose other children (the menu, e.g. "delete")
 * lie past its right edge: swiping left reveals the menu, swiping right or closeMenu hides it.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Distance in pixels a finger must move sideways before the row takes the gesture from its
     * children.
     */
    private final int touchSlop;
    private float downX;
    /**
     * X of the previous move event, used for the step deltas; downX keeps the start point for the
     * slop test.
     */
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The menu width is the sum of all children after the first, so with one child it is 0 and the
     * row cannot move.
     */
    private int menuWidth() {
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            w += getChildAt(i).getMeasuredWidth();
        }
        return w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child gets exactly the row's width; the others follow their own layout
            // width, capped at the row's width.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, child.getLayoutParams().width);
            // The height is unspecified, so each child reports its natural height.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // A second pass stretches each menu child to the row's height and keeps its width.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed side by side, so the menu starts at x equal to the row's width
            // and stays out of sight until scrolled.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts, so a vertical drag of any length never makes
                // the row take the gesture.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        // Down events and small moves are left to the children, so taps on them still work.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left; e.g. moving from x 300 to 280 opens the row
                // 20 px further.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                // Clamped so the row never scrolls past closed (0) or past fully open (the menu
                // width).
                scrollTo(Math.max(0, Math.min(menuWidth(), getScrollX() + dx)), 0);
                if (getParent() != null) {
                    // Stops a parent list from taking the gesture while the row is being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps at the halfway point; e.g. a 200 px menu opens when released more than 100
                // px open.
                if (getScrollX() > menuWidth() / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void openMenu() {
        scrollTo(menuWidth(), 0);
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }

    public boolean isMenuOpen() {
        // Any scroll, even part way, counts as open.
        return getScrollX() > 0;
    }
}
