/*
 * Arranges the adapter's views left to right, wrapping to a new row when the next one would pass
 * the right padding. rebuild recreates every child from the adapter whenever the adapter is set or
 * reports a change. onMeasure decides the rows, hides with GONE the children on rows past the line
 * limit and sets hasMoreTags, and onLayout repeats the same wrapping over the visible children to
 * place them. getHasMoreTags is therefore only meaningful after a measure pass.
 */
package com.l99.widget.taglayoutview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Tags laid out in rows that wrap (a flow layout), from an adapter. With a line limit only that
 * many rows show until expand() is called; getHasMoreTags tells whether rows were left out.
 */
public class TagCloudLayout extends ViewGroup {

    private BaseAdapter adapter;
    private int lineLimit = Integer.MAX_VALUE;
    private boolean expanded;
    private boolean hasMoreTags;
    /**
     * Gap in pixels between tags in a row and between rows, 8 dp.
     */
    private final int spacing;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (getResources().getDisplayMetrics().density * 8);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passing null as the convert view makes the adapter build a new view for every
                // tag.
                addView(adapter.getView(i, null, this));
            }
        }
        requestLayout();
    }

    public void setLineLimit(int lineLimit) {
        // Zero or a negative limit means no limit.
        this.lineLimit = lineLimit <= 0 ? Integer.MAX_VALUE : lineLimit;
        requestLayout();
    }

    public boolean getHasMoreTags() {
        return hasMoreTags;
    }

    /**
     * Lifts the line limit; nothing here sets expanded back to false.
     */
    public void expand() {
        expanded = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // An unconstrained width falls back to the screen width.
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int maxLines = expanded ? Integer.MAX_VALUE : lineLimit;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = getChildCount() > 0 ? 1 : 0;
        hasMoreTags = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wraps only when the row already holds a tag, so a tag wider than the row gets a row
            // to itself instead of leaving an empty row. Example: width 300, no padding, spacing
            // 16 and tags of 120, 120 and 100: the second ends at 256, x becomes 272, and the
            // third (272 + 100 > 300) starts row two.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                lines++;
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // The first tag past the limit leaves x at the left padding and hidden tags never
            // advance it, so no later tag can wrap again and every later tag stays hidden too.
            if (lines > maxLines) {
                hasMoreTags = true;
                child.setVisibility(GONE);
                continue;
            }
            // Visibility is reset on each pass, so tags hidden before reappear after expand or a
            // larger limit.
            child.setVisibility(VISIBLE);
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Same wrap rule as onMeasure over the visible children only, so tags land on the rows
            // that were measured.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
