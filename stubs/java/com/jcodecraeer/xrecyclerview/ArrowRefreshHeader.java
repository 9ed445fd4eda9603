// Stand-in for jcodecraeer XRecyclerView's ArrowRefreshHeader (not served on Maven Central): a header that
// grows as the list is pulled down, shows an arrow and a status text, and asks for a refresh past its height.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Each drag delta in onMove is added to the container's height, and the state switches between
 * normal and release-to-refresh once that height passes 60dp. Unlike the library's header, this
 * one never sets its status text and has no arrow animation. It also changes height at once
 * instead of scrolling smoothly.
 */
public class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {
    protected LinearLayout mContainer;
    protected ImageView mArrowImageView;
    protected ProgressBar mProgressBar;
    protected TextView mStatusTextView;
    protected int mState = STATE_NORMAL;
    public int mMeasuredHeight;

    public ArrowRefreshHeader(Context context) {
        this(context, null);
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        mContainer = new LinearLayout(getContext());
        mContainer.setGravity(Gravity.CENTER);
        mContainer.setOrientation(HORIZONTAL);
        mArrowImageView = new ImageView(getContext());
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setVisibility(View.GONE);
        mStatusTextView = new TextView(getContext());
        mContainer.addView(mArrowImageView);
        mContainer.addView(mProgressBar);
        mContainer.addView(mStatusTextView);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMeasuredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    public void setArrowImageView(int resid) {
        mArrowImageView.setImageResource(resid);
    }

    /**
     * The style is ignored here, while the library uses it to choose its loading indicator.
     */
    public void setProgressStyle(int style) {
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mArrowImageView.setVisibility(state == STATE_REFRESHING || state == STATE_DONE ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return ((LayoutParams) mContainer.getLayoutParams()).height;
    }

    @Override
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean refreshing = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refreshing = true;
        }
        setVisibleHeight(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        return refreshing;
    }

    @Override
    public void refreshComplete() {
        // This resets at once, while the library shows the done state briefly before hiding the
        // header.
        setState(STATE_DONE);
        reset();
    }

    public void reset() {
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }
}
