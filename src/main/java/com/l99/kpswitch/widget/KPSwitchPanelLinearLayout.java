// Part of the app's copy of a keyboard/panel switching library.
package com.l99.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.l99.kpswitch.util.IPanelHeightTarget;
import com.l99.kpswitch.util.PanelSwitchUtil;

/**
 * A panel shown in place of the soft keyboard. It takes the keyboard's height, so switching
 * between the two keeps the content above still, and it closes when the keyboard comes up.
 */
public class KPSwitchPanelLinearLayout extends LinearLayout implements IPanelHeightTarget {

    private boolean mKeyboardShowing = false;

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isKeyboardShowing() {
        return mKeyboardShowing;
    }

    public boolean isPanelVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void refreshHeight(int keyboardHeight) {
        PanelSwitchUtil.refreshHeight(this, keyboardHeight);
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
        mKeyboardShowing = isShowing;
        PanelSwitchUtil.onKeyboardShowing(this, isShowing);
    }
}
