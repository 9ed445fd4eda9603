/*
 * Lays out child views left to right in rows that wrap at the available width, with the children
 * supplied by an SmsCodeObserver adapter. onMeasure computes a rectangle for each already measured
 * child, stores it in childBounds and reports the total height. onLayout only replays those stored
 * rectangles, so a measure pass must come before a child can be placed. Clicks on children are
 * mapped back to a child index for OnAdaptiveItemClickListener.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.ui.image.adapter.SmsCodeObserver;

import java.util.Hashtable;

public class AdaptiveLayout extends RelativeLayout {

	private SmsCodeObserver<?> adapter;
	/**
	 * These are scratch values for the running measure pass; adaptiveHeight keeps the bottom of
	 * the last child after the pass ends.
	 */
	private int currentLeft, currentRight, currentTop, adaptiveHeight;
	private OnAdaptiveItemClickListener itemClickListener;
	/** 子view之间的水平间隙,默认8px */
	private int horizontalSpacing = 8;
	/** 子view之间的垂直间隙 */
	private int verticalSpacing = 0;
	/**
	 * Holds one rectangle per child, keyed by the child view itself; onMeasure writes it and
	 * onLayout reads it.
	 */
	private Hashtable<View, ChildBounds> childBounds = new Hashtable<View, AdaptiveLayout.ChildBounds>();
	/**
	 * Free width the first row must leave on its right; row 0 wraps as soon as a child's right
	 * edge plus this value reaches the width.
	 */
	private int firstRowRightSpace = 0;
	/**
	 * Counts the wraps in the last measure pass, so a single row gives 0.
	 */
	private int rowCount = 0;

	public AdaptiveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdaptiveLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFirstRowRightSpace(int rightSpace) {
		this.firstRowRightSpace = rightSpace;
	}

	public int getAdaptiveHeight() {
		return adaptiveHeight;
	}
    /**布局中换行的次数*/
	public int getRowCount() {
		return rowCount;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// A child with no stored bounds is not laid out.
			final ChildBounds bound = childBounds.get(child);
			if (null != bound)
				child.layout(bound.left, bound.top, bound.right, bound.bottom);
		}
	}

	/** 计算某个位置view的左边距 */
	public int computeLeft(int index, int lastIndex) {
		// Recursive sum: the left edge of child lastIndex, when it is the index-th child of its
		// row, is horizontalSpacing plus each earlier child's width plus horizontalSpacing. With
		// spacing 8, index 2, lastIndex 5, and widths 40 and 50 for children 3 and 4, it gives 8 +
		// 48 + 58 = 114.
		if (index > 0) {
			return computeLeft(index - 1, lastIndex - 1) + getChildAt(lastIndex - 1).getMeasuredWidth()+horizontalSpacing;
		} else {
			return horizontalSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure measures the children first, and every getMeasuredWidth below depends on
		// that.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
		currentLeft = 0;
		currentRight = 0;
		currentTop = 0;
		adaptiveHeight = 0;
		rowCount = 0;
		int lastLeftPosition = 0;
		int viewCount = getChildCount();
		for (int i = 0; i < viewCount; i++) {
			ChildBounds bound = new ChildBounds();
			View view = getChildAt(i);
			// i - lastLeftPosition is the child's position within the current row.
			currentLeft = computeLeft(i - lastLeftPosition, i);
			currentRight = currentLeft + view.getMeasuredWidth();
			if (currentRight >= widthMeasure
					|| (rowCount==0 && (currentRight+firstRowRightSpace>= widthMeasure))) {
				// The wrapped child opens a new row at horizontalSpacing, and the row moves down
				// by this child's own height plus verticalSpacing.
				rowCount++;
				lastLeftPosition = i;
				currentLeft = computeLeft(i - lastLeftPosition, i);
				currentRight = currentLeft + view.getMeasuredWidth();
				currentTop += getChildAt(i).getMeasuredHeight()+verticalSpacing;
			}
			// The measured height becomes the bottom of the last child, which is 0 with no
			// children.
			adaptiveHeight = currentTop + view.getMeasuredHeight();
			bound.left = currentLeft;
			bound.top = currentTop;
			bound.right = currentRight;
			bound.bottom = adaptiveHeight;
			childBounds.put(view, bound);
		}
		setMeasuredDimension(widthMeasure, adaptiveHeight);
	}

	public void setAdapter(SmsCodeObserver<?> adapter) {
		// A null adapter is ignored, and the current adapter and children stay as they are.
		if (adapter != null) {
			this.adapter = adapter;
			this.adapter.setAdaptiveLayout(this);
			addAdapterViews();
		}
	}

	public void setOnAdaptiveItemClickListener(
			OnAdaptiveItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Requires an earlier setAdapter with a non-null adapter, because addAdapterViews reads it.
	 */
	public void refresh() {
		removeAllViews();
		addAdapterViews();
	}

	private void addAdapterViews() {
		int count = adapter.getItemCount();
		for (int i = 0; i < count; i++) {
			// Null views are skipped, so child indices can fall behind adapter positions.
			View view = adapter.getView(i, null, null);
			if (view != null) {
				view.setOnClickListener(childClickListener);
				addView(view);
			}
		}
	}

	private OnClickListener childClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (itemClickListener != null) {
				int childCount = adapter.getItemCount();
				// The reported position is the clicked view's child index, scanned up to the
				// adapter's item count; it is 0 if no child matches.
				int position = 0;
				for (int i = 0; i < childCount; i++) {
					if (getChildAt(i) == v) {
						position = i;
						break;
					}
				}
				itemClickListener.onItemClick(v, position);
			}
		}
	};

	public interface OnAdaptiveItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	private class ChildBounds {
		int left;
		int top;
		int right;
		int bottom;
	}
}
