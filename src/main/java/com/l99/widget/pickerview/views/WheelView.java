/*
 * Draws a vertical picker wheel whose rows come from a WheelAdapter. buildItems fills a
 * LinearLayout that is not a child of this view with the rows around currentItem, and onDraw
 * shifts the canvas so the current row sits between two lines at the vertical centre. Touches go
 * through a GestureDetector: a drag feeds doScroll, which turns whole row heights into item
 * changes and keeps the rest in scrollingOffset, a fling jumps several items, and on release
 * justify snaps to the nearest row. Every item change passes through setCurrentItem, which wraps
 * or clamps the index and notifies the changing listeners.
 */
package com.l99.widget.pickerview.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.l99.widget.pickerview.adapter.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of items (android-wheel style): shows visibleItems rows around the current
 * item, which sits in the middle between two lines. Dragging turns the wheel; on release it
 * settles on the nearest item; a fling turns it further.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Fallback row height in dp, used until a built row has been measured.
     */
    private static final int DEF_ITEM_HEIGHT_DP = 40;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Row height in pixels, cached from the first measured row by getItemHeight; 0 means not
     * measured yet. Once cached it is returned as is, even after invalidateWheel clears the rows.
     */
    private int itemHeight = 0;
    private boolean cyclic = false;

    private WheelAdapter viewAdapter;
    /**
     * Holds the row views but is never added to this view, so onMeasure, onLayout and onDraw
     * measure, place and draw it by hand.
     */
    private LinearLayout itemsLayout;
    /**
     * Maps a row slot in itemsLayout (0 at the top) to the view last bound there, so the adapter
     * can rebind that view instead of making a new one; it is keyed by slot, not by item index.
     */
    private final android.util.SparseArray<View> rowCache = new android.util.SparseArray<>();
    /**
     * Item index of the top row in itemsLayout, set by buildItems to currentItem minus
     * (visibleItems / 2 + 1); onDraw compares it with that value to tell whether the rows are
     * stale.
     */
    private int firstItem;

    /**
     * Pixels the wheel is dragged past currentItem; a positive value moves rows down, towards
     * earlier items. doScroll keeps its size below one row height.
     */
    private int scrollingOffset;
    /**
     * True between the scrolling listeners' started and finished calls, so each gesture gives one
     * call of each.
     */
    private boolean isScrollingPerformed;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    /**
     * Any adapter data change drops the cached rows and re-clamps the current item to the new
     * count.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(true);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setColor(Color.parseColor("#FFDDDDDD"));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous position minus the current one, so negating it makes a
                // downward drag positive, the same sign as scrollingOffset.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                int h = getItemHeight();
                // Turns fling speed into whole items, truncated toward zero: with 100 px rows a
                // downward fling of 3000 px/s gives 3, moving the wheel back three items, while a
                // slow fling gives 0 and leaves the snap to justify.
                int items = (int) (velocityY / (h * 10f));
                setCurrentItem(currentItem - items);
                return true;
            }
        });
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Moves the data observer from the old adapter to the new one, so changes in a replaced
     * adapter no longer rebuild this wheel.
     */
    public void setViewAdapter(WheelAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.cyclic = isCyclic;
        invalidateWheel(false);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item (wrapped round when cyclic, else kept in range) and tells the changing
     * listeners when it differs from the current one.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemCount();
        // With no items the call is ignored and currentItem keeps its old value.
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                // Wraps in both directions: with 10 items, -1 becomes 9 and 12 becomes 2; a
                // non-cyclic wheel clamps them to 0 and 9 instead.
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(index, count - 1));
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // A new item starts centred, so a partial drag offset is dropped; doScroll saves the
            // offset before calling here for this reason.
            scrollingOffset = 0;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches && itemsLayout != null) {
            itemsLayout.removeAllViews();
            rowCache.clear();
        }
        // Re-applies the current index against a possibly changed item count, so a shrunk list
        // moves it and the listeners hear of it; e.g. item 8 with only 5 items left becomes 4 when
        // not cyclic.
        setCurrentItem(currentItem, false);
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    private int itemCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemCount();
    }

    /**
     * Returns the cached height, else the measured height of the first built row (caching it),
     * else 40 dp at the screen density, e.g. 80 px at density 2.
     */
    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildAt(0) != null && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            return itemHeight;
        }
        return (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** Puts the views of the rows that show (plus one above and below) into the items layout. */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        itemsLayout.removeAllViews();
        // One extra row above and below the visible ones, so a part-scrolled wheel shows no gap: 5
        // visible items give half = 3 and seven rows, currentItem - 3 to currentItem + 3.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view = itemView(i, i - firstItem);
            if (view == null) {
                view = new View(getContext());
            }
            // A view can have only one parent and addView throws otherwise, so a view still
            // attached elsewhere is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Every row gets the same fixed height, which lets doScroll and onDraw place rows as
            // multiples of getItemHeight.
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemHeight()));
        }
    }

    /** Row views are reused (the adapter rebinds them), so rows are not rebuilt on every move. */
    private View itemView(int index, int row) {
        int count = itemCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                // Past the ends of a non-cyclic wheel the adapter's empty item fills the slot; it
                // is not put into rowCache.
                return viewAdapter.getEmptyItem(null, itemsLayout);
            }
            index = ((index % count) + count) % count;
        }
        // The slot's previous view goes back to the adapter for rebinding, and whatever it returns
        // replaces it in the cache.
        View view = viewAdapter.getItem(index, rowCache.get(row), itemsLayout);
        rowCache.put(row, view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // An unconstrained width falls back to 80 dp.
            width = (int) (80 * getResources().getDisplayMetrics().density);
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Natural height is visible rows times row height plus padding: 5 rows of 80 px with no
        // padding give 400 px. An exact spec replaces it and an at-most spec caps it.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (itemsLayout != null) {
            // Placed at the top-left; the vertical position comes from translating the canvas in
            // onDraw.
            itemsLayout.layout(0, 0, r - l, itemsLayout.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount() == 0) {
            return;
        }
        // Rebuilds, measures and lays out the rows while drawing when the current item has moved
        // since the last build, because setCurrentItem only invalidates and does not request a
        // layout.
        if (itemsLayout == null || firstItem != currentItem - (visibleItems / 2 + 1)) {
            buildItems();
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        }
        int h = getItemHeight();
        int center = getHeight() / 2;
        canvas.save();
        // Centres the current row's slot: with 100 px rows, a 500 px view and visibleItems 5, top
        // = 250 - 50 - 3 * 100 + scrollingOffset = -100, so the top slot sits just above the view
        // and the current row spans 200 to 300.
        int top = center - h / 2 - (currentItem - firstItem) * h + scrollingOffset;
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel or one with no adapter still consumes the touch but does not move.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent from taking over the gesture once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Runs after the detector, so a fling on release has already moved the item; a fling
            // that changed the item has cleared the offset, leaving justify only to end the
            // scroll.
            justify();
        }
        return handled || true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Moves the wheel by delta pixels: whole rows change the current item, the rest is offset. */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int h = getItemHeight();
        // Integer division truncates toward zero: with 100 px rows an offset of 250 gives 2 rows
        // back and 50 px left, and -250 gives 2 rows forward and -50.
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemCount = itemCount();
        // Without cycling the move stops at the first or last item, with count reset so that
        // currentItem - count lands exactly there.
        if (!cyclic) {
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = currentItem - itemCount + 1;
                pos = itemCount - 1;
            }
        }
        // setCurrentItem zeroes scrollingOffset when the item changes, so the accumulated offset
        // is saved first and the whole rows are taken off it afterwards.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos, false);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * h;
        // At either end of a non-cyclic wheel an offset pulling past the end is dropped, so the
        // wheel cannot be dragged beyond its first or last item.
        if (!cyclic && ((currentItem == 0 && scrollingOffset > 0) || (currentItem == itemCount - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
    }

    /** Settles on the nearest row and ends the scrolling. */
    private void justify() {
        int h = getItemHeight();
        // More than half a row past the current item moves one item: a negative offset (dragged
        // up) goes to the next item and a positive one to the previous; setCurrentItem then wraps
        // or clamps the target.
        if (Math.abs(scrollingOffset) > h / 2) {
            int target = currentItem + (scrollingOffset < 0 ? 1 : -1);
            scrollingOffset = 0;
            setCurrentItem(target, false);
        }
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
