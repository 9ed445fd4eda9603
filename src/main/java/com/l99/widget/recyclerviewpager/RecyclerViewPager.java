/*
 * Makes a RecyclerView page like a ViewPager by attaching a PagerSnapHelper, and keeps
 * currentPosition as the adapter position of the last reported page. Page changes come from two
 * places: when scrolling comes to rest the snapped view's position is reported, and the
 * programmatic scroll methods report their target at once. Both go through changePage, which skips
 * repeats and NO_POSITION, so each change reaches the listeners once.
 */
package com.l99.widget.recyclerviewpager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that moves one item (page) at a time, like a ViewPager, and tells its listeners
 * when the shown page changes (old and new position).
 */
public class RecyclerViewPager extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    /**
     * Starts at 0 and is never reported on its own, so listeners first hear of a move away from
     * page 0.
     */
    private int currentPosition = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangedListener(OnPageChangedListener listener) {
        listeners.remove(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            LayoutManager lm = getLayoutManager();
            // Without a layout manager there is nothing to snap to.
            View snap = lm == null ? null : snapHelper.findSnapView(lm);
            if (snap != null) {
                // A snapped view without an adapter position gives NO_POSITION, which changePage
                // ignores.
                changePage(getChildAdapterPosition(snap));
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        changePage(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        // Reported before the smooth scroll ends; when it settles on that page the idle check
        // finds no change.
        changePage(position);
    }

    private void changePage(int position) {
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        int old = currentPosition;
        currentPosition = position;
        // Iterates over a copy so a listener may remove itself while being called without breaking
        // the loop.
        for (OnPageChangedListener listener : new ArrayList<>(listeners)) {
            listener.onPageChanged(old, position);
        }
    }

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    /** A horizontal layout manager to pair with the pager. */
    public static LinearLayoutManager horizontal(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }
}
