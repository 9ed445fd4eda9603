// Part of the app's copy of a keyboard/panel switching library.
package com.l99.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.l99.kpswitch.util.IPanelHeightTarget;
import com.l99.kpswitch.util.PanelSwitchUtil;

/**
 * A panel shown in place of the soft keyboard. It takes the keyboard's height, so switching
 * between the two keeps the content above still, and it closes when the keyboard comes up.
 */
public class KPSwitchPanelRelativeLayout extends RelativeLayout implements IPanelHeightTarget {

    private boolean mIgnoreRecommendHeight = false;

    public KPSwitchPanelRelativeLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** With true, the panel keeps the height from its layout instead of the keyboard's. */
    public void setIgnoreRecommendHeight(boolean ignore) {
        mIgnoreRecommendHeight = ignore;
    }

    @Override
    public void refreshHeight(int keyboardHeight) {
        if (!mIgnoreRecommendHeight) PanelSwitchUtil.refreshHeight(this, keyboardHeight);
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
        PanelSwitchUtil.onKeyboardShowing(this, isShowing);
    }
}
