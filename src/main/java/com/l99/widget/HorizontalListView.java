/*
 * Builds a view for every adapter item at once and puts them in one row, scrolling the row by
 * shifting the children left by an offset. Setting an adapter, or any data change it reports,
 * rebuilds all children and resets the offset to 0. The gesture detector turns drags into offset
 * changes and taps into item clicks. onMeasure gives each child its natural width, and onLayout
 * places the children side by side starting at minus the offset.
 */
package com.l99.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's items out in one row and scrolls them sideways with the finger.
 * A tap on an item goes to the OnItemClickListener. With dispatch on (the default) the parents may
 * take over vertical drags; setmIsDispatch(false) keeps every drag in this view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left, kept between 0 and the content width minus the view width.
     */
    private int offset;
    private boolean mIsDispatch = true;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets dispatchTouchEvent report the gesture as
                // handled, so the later move events keep arriving.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which grows the offset and
                // brings later items into view.
                scrollByOffset((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Finds the child under the tap by its laid-out bounds. The child index equals the
                // adapter position because reset adds every item in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        if (getOnItemClickListener() != null) {
                            getOnItemClickListener().onItemClick(HorizontalListView.this, child, i, adapter.getItemId(i));
                        }
                        // A tap on an item counts as handled even when no listener is set.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setmIsDispatch(boolean isDispatch) {
        mIsDispatch = isDispatch;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        // Every rebuild creates all views again with no recycling, so its cost grows with the
        // adapter's count.
        removeAllViewsInLayout();
        offset = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No old view is offered for reuse.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without their own params get their natural width and the full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout skips a layout request for each item; the single requestLayout
                // below covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    private int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    private void scrollByOffset(int dx) {
        // Largest offset; e.g. items totalling 900 px in a 600 px view allow offsets 0 to 300, and
        // content narrower than the view cannot scroll.
        int max = Math.max(0, contentWidth() - getWidth());
        offset = Math.max(0, Math.min(max, offset + dx));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children may be at most the view's height unless that height is unspecified. Their width
        // is unbounded, so each keeps its natural width.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An exact height is used as given; otherwise the view is as tall as its tallest child.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Starts at minus the offset, so scrolling moves the children rather than using scrollTo.
        int x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With dispatch off, every event asks the whole parent chain not to intercept, so vertical
        // drags stay in this view too.
        if (!mIsDispatch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The non-short-circuit OR makes the detector see every event, even one a child has
        // already consumed.
        return super.dispatchTouchEvent(ev) | gestureDetector.onTouchEvent(ev);
    }
}
