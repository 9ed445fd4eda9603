/*
 * Keeps a growing pool of dot ImageViews in a centered horizontal LinearLayout.
 * updateIndicatorCount creates dots up to the largest count seen so far and hides the extra dots
 * instead of removing them. playTo redraws every dot and selects one, while playBy only swaps the
 * old dot and the new one. Both first run checkPageSetEntity, which hides the whole view for a
 * null set or a set with no indicator. After a play call, getIndicatorCount, which counts visible
 * dots, equals that set's page count.
 */
package com.l99.emoticonskeyboard.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.l99.bedchat.R;
import com.l99.emoticonskeyboard.data.PageSetEntity;

import java.util.ArrayList;

/**
 * One dot per page of the shown set; the dot of the current page is selected.
 */
public class EmoticonsIndicatorView extends LinearLayout {

    private static final int MARGIN_LEFT = 4;
    protected Context mContext;
    protected ArrayList<ImageView> mImageViews;
    protected Drawable mDrawableSelect;
    protected Drawable mDrawableNomal;
    protected LayoutParams mLeftLayoutParams;

    public EmoticonsIndicatorView(Context context) {
        this(context, null);
    }

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        mDrawableNomal = getResources().getDrawable(R.drawable.indicator_point_nomal);
        mDrawableSelect = getResources().getDrawable(R.drawable.indicator_point_select);
        mLeftLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap is 4 dp; for example, density 2.0 gives a left margin of 8 px.
        mLeftLayoutParams.leftMargin = (int) (getResources().getDisplayMetrics().density * MARGIN_LEFT);
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        if (!checkPageSetEntity(pageSetEntity)) {
            return;
        }
        updateIndicatorCount(pageSetEntity.getPageCount());
        // Every dot is reset, hidden ones too, so no stale selection shows up when the count later
        // grows.
        for (ImageView iv : mImageViews) {
            iv.setImageDrawable(mDrawableNomal);
        }
        // An out-of-range position leaves every dot unselected.
        if (position >= 0 && position < mImageViews.size()) {
            mImageViews.get(position).setImageDrawable(mDrawableSelect);
        }
    }

    public void playBy(int startPosition, int nextPosition, PageSetEntity pageSetEntity) {
        if (!checkPageSetEntity(pageSetEntity)) {
            return;
        }
        updateIndicatorCount(pageSetEntity.getPageCount());
        // Equal old and new pages, as reported by setAdapter for the first page, are handled as a
        // full redraw by playTo.
        if (nextPosition >= 0 && nextPosition == startPosition) {
            playTo(nextPosition, pageSetEntity);
            return;
        }
        // A negative offset resets both indexes to 0, and dot 0 ends up selected because it is
        // cleared first and then selected.
        if (startPosition < 0 || nextPosition < 0 || nextPosition == startPosition) {
            startPosition = nextPosition = 0;
        }
        if (startPosition < mImageViews.size()) {
            mImageViews.get(startPosition).setImageDrawable(mDrawableNomal);
        }
        if (nextPosition < mImageViews.size()) {
            mImageViews.get(nextPosition).setImageDrawable(mDrawableSelect);
        }
    }

    protected boolean checkPageSetEntity(PageSetEntity pageSetEntity) {
        // Besides answering, this call sets the view's own visibility as a side effect.
        if (pageSetEntity != null && pageSetEntity.isShowIndicator()) {
            setVisibility(VISIBLE);
            return true;
        }
        setVisibility(GONE);
        return false;
    }

    protected void updateIndicatorCount(int count) {
        if (mImageViews == null) {
            mImageViews = new ArrayList<>();
        }
        // The pool only grows. New dots start unselected, except dot 0 of an empty pool: going
        // from 0 to 3 dots gives selected, normal, normal.
        if (count > mImageViews.size()) {
            for (int i = mImageViews.size(); i < count; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageDrawable(i == 0 ? mDrawableSelect : mDrawableNomal);
                this.addView(imageView, mLeftLayoutParams);
                mImageViews.add(imageView);
            }
        }
        // Dots past count are hidden, not removed; a pool of 5 with count 3 leaves dots 3 and 4
        // GONE.
        for (int i = 0; i < mImageViews.size(); i++) {
            mImageViews.get(i).setVisibility(i >= count ? GONE : VISIBLE);
        }
    }

    public int getIndicatorCount() {
        int shown = 0;
        if (mImageViews != null) {
            for (ImageView iv : mImageViews) {
                if (iv.getVisibility() == VISIBLE) {
                    shown++;
                }
            }
        }
        return shown;
    }
}
