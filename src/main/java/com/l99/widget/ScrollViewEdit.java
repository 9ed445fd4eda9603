/*
 * A ScrollView meant to sit inside another ScrollView: once a parent is set, a touch going down
 * here stops the parent from intercepting, so drags scroll this inner view, and lifting the finger
 * hands interception back.
 */
package com.l99.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewEdit extends ScrollView {
	private ScrollView parentScrollView;
	int lastTouchY;

	public void setParent_scrollview(ScrollView parent_scrollview) {
		parentScrollView = parent_scrollview;
	}

	public ScrollViewEdit(Context context) {
		super(context);
	}

	public ScrollViewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a parent it behaves as a plain ScrollView.
		if (parentScrollView == null)
			return super.onInterceptTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = (int) ev.getY();
			setParentScrollAble(false);
			return super.onInterceptTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			setParentScrollAble(true);
		}

		return super.onInterceptTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag) {
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}

}
