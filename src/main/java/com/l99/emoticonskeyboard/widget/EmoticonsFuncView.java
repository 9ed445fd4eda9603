/*
 * A ViewPager that lays all page sets end to end as one flat range of pages. It maps a flat
 * position back to the set that holds it by adding up each set's getPageCount in list order. On
 * each page selection, checkPageChange compares the new position with the previous
 * mCurrentPagePosition. It then tells the OnIndicatorListener either to redraw the dots for a
 * different set (playTo plus emoticonSetChanged) or to move the dot within the same set (playBy).
 * setCurrentPageSet jumps to a set's first page through the adapter.
 */
package com.l99.emoticonskeyboard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.l99.emoticonskeyboard.adpater.PageSetAdapter;
import com.l99.emoticonskeyboard.data.PageSetEntity;

/**
 * The pager of all emoticon pages. When the page changes it tells the listener which set is shown
 * and which page of that set (for the toolbar and the indicator dots).
 */
public class EmoticonsFuncView extends ViewPager {

    protected PageSetAdapter mPageSetAdapter;
    protected int mCurrentPagePosition;
    private OnIndicatorListener mOnIndicatorListener;

    public EmoticonsFuncView(Context context) {
        this(context, null);
    }

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Order matters here: checkPageChange reads mCurrentPagePosition as the old page,
                // so it must run before the field is overwritten.
                checkPageChange(position);
                mCurrentPagePosition = position;
            }
        });
    }

    /**
     * This overloads ViewPager.setAdapter. Only calls through this signature record
     * mPageSetAdapter, which checkPageChange and setCurrentPageSet need.
     */
    public void setAdapter(PageSetAdapter adapter) {
        super.setAdapter(adapter);
        this.mPageSetAdapter = adapter;
        if (adapter != null && adapter.getCount() > 0) {
            // Here old and new positions are equal, so the same-set branch runs and gives
            // playBy(p, p, set) with no emoticonSetChanged. The loop below supplies that call.
            checkPageChange(mCurrentPagePosition);
            // the set shown first is selected in the toolbar too
            int end = 0;
            // Example: with sets of 3 and 2 pages and mCurrentPagePosition 4, end becomes 3 (not
            // above 4) and then 5, so the second set is reported.
            for (PageSetEntity pageSetEntity : adapter.getPageSetEntityList()) {
                end += pageSetEntity.getPageCount();
                if (end > mCurrentPagePosition) {
                    if (mOnIndicatorListener != null) {
                        mOnIndicatorListener.emoticonSetChanged(pageSetEntity);
                    }
                    break;
                }
            }
        }
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (mPageSetAdapter == null || mPageSetAdapter.getCount() <= 0) {
            return;
        }
        // setCurrentItem fires onPageSelected only when the target differs from the current item,
        // and that callback drives checkPageChange.
        setCurrentItem(mPageSetAdapter.getPageSetStartPosition(pageSetEntity));
    }

    public void checkPageChange(int position) {
        if (mPageSetAdapter == null) {
            return;
        }
        int end = 0;
        for (PageSetEntity pageSetEntity : mPageSetAdapter.getPageSetEntityList()) {
            int size = pageSetEntity.getPageCount();
            // Example: with sets of 3, 4 and 2 pages and position 5, the first set fails (0 + 3 >
            // 5 is false). The second matches (3 + 4 > 5), giving page 2 inside it.
            if (end + size > position) {
                boolean isEmoticonSetChanged = true;
                // coming back from a later set
                if (mCurrentPagePosition - end >= size) {
                    if (mOnIndicatorListener != null) {
                        mOnIndicatorListener.playTo(position - end, pageSetEntity);
                    }
                } else if (mCurrentPagePosition - end < 0) {
                    // coming from an earlier set
                    if (mOnIndicatorListener != null) {
                        mOnIndicatorListener.playTo(0, pageSetEntity);
                    }
                } else {
                    // the same set as before: only the page inside it moved
                    if (mOnIndicatorListener != null) {
                        // Offsets are relative to the set: old 4 and new 5 with end 3 give
                        // playBy(1, 2).
                        mOnIndicatorListener.playBy(mCurrentPagePosition - end, position - end, pageSetEntity);
                    }
                    isEmoticonSetChanged = false;
                }
                if (isEmoticonSetChanged && mOnIndicatorListener != null) {
                    mOnIndicatorListener.emoticonSetChanged(pageSetEntity);
                }
                // A position past the last set matches nothing, and then no callback fires.
                return;
            }
            end += size;
        }
    }

    /**
     * Sets the old page without moving the pager, so the next checkPageChange compares against
     * this value.
     */
    public void setmCurrentPagePosition(int position) {
        mCurrentPagePosition = position;
    }

    public void setOnIndicatorListener(OnIndicatorListener listener) {
        mOnIndicatorListener = listener;
    }

    public interface OnIndicatorListener {
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        void playTo(int position, PageSetEntity pageSetEntity);

        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }
}
