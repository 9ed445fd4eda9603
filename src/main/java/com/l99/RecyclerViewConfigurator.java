/*
 * Sets up XRecyclerView lists in one place and reads back their scroll position. setupRecyclerView
 * picks a linear, grid or staggered layout manager from LayoutType, then applies shared settings:
 * white background, pull-to-refresh header and arrow, and load-more turned off. The remaining
 * helpers find the last visible item for any of those manager kinds, use it to tell whether the
 * list's end is on screen, and scroll to the end.
 */
package com.l99;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.bedchat.R;
import com.l99.liveshow.WrapGridLayoutManager;
import com.l99.liveshow.WrapLinearLayoutManager;

public class RecyclerViewConfigurator {

    public enum LayoutType {
        LINER_LAYOUT,
        GRID_LAYOUT,
        STAGGERED_GRID
    }

    /**
     * The orientation applies to all three kinds, while spanCount is used only by the grid and
     * staggered managers. Any other LayoutType value falls back to a linear layout. The same view
     * that was passed in is returned.
     */
    public static RecyclerView setupRecyclerView(Context context, XRecyclerView recyclerView,
            LayoutType type, int orientation, int spanCount) {

        RecyclerView.LayoutManager layoutManager;
        switch (type) {
            case LINER_LAYOUT: {
                layoutManager = new WrapLinearLayoutManager(context);
                ((LinearLayoutManager) layoutManager).setOrientation(orientation);
                break;
            }
            case GRID_LAYOUT: {
                layoutManager = new WrapGridLayoutManager(context, spanCount);
                ((GridLayoutManager) layoutManager).setOrientation(orientation);
                break;
            }
            case STAGGERED_GRID: {
                // GAP_HANDLING_NONE tells the staggered manager not to move items around to fill
                // gaps between spans.
                layoutManager = new StaggeredGridLayoutManager(spanCount, orientation);
                ((StaggeredGridLayoutManager) layoutManager)
                        .setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                break;
            }
            default: {
                layoutManager = new WrapLinearLayoutManager(context);
                ((LinearLayoutManager) layoutManager).setOrientation(orientation);
                break;
            }
        }
        recyclerView.setBackgroundColor(Color.WHITE);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(17);
        recyclerView.setLoadingMoreProgressStyle(17);
        // Load-more is switched off, so only pull-to-refresh uses the header set below.
        recyclerView.setLoadingMoreEnabled(false);
        BedArrowRefreshHeader refreshHeader = new BedArrowRefreshHeader(context);
        recyclerView.setRefreshHeader(refreshHeader);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

        return recyclerView;
    }

    public static int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            return gridLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(into);
            return findMaxValue(into);
        } else {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            return linearLayoutManager.findLastVisibleItemPosition();
        }
    }

    /**
     * Needs at least one element, which a span count of one or more gives. For example, positions
     * {7, 9, 8} yield 9.
     */
    private static int findMaxValue(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static boolean isLastItemVisible(XRecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisibleItemPosition = findLastVisiblePosition(layoutManager);
        // With 10 items, a last visible position of 9 gives true. With no items the manager
        // reports RecyclerView.NO_POSITION (-1), which also equals 0 - 1, so an empty list counts
        // as true.
        return lastVisibleItemPosition == layoutManager.getItemCount() - 1;
    }

    public static void scrollToLastItem(XRecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemPosition = adapter.getItemCount();
        recyclerView.scrollToPosition(itemPosition);
    }
}
