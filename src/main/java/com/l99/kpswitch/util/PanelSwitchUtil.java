// Part of the app's copy of a keyboard/panel switching library.
package com.l99.kpswitch.util;

import android.view.View;
import android.view.ViewGroup;

public class PanelSwitchUtil {

    /** Closes the panel layout and leaves the keyboard as it is. */
    public static void hidePanel(View panelLayout) {
        panelLayout.setVisibility(View.GONE);
    }

    /** Gives a panel layout the keyboard's height, so switching between the two keeps the content above still. */
    public static void refreshHeight(View panelLayout, int keyboardHeight) {
        if (keyboardHeight <= 0) return;
        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        if (params != null && params.height != keyboardHeight) {
            params.height = keyboardHeight;
            panelLayout.requestLayout();
        }
    }

    /** An open panel layout closes when the keyboard comes up. */
    public static void onKeyboardShowing(View panelLayout, boolean isShowing) {
        if (isShowing && panelLayout.getVisibility() == View.VISIBLE) {
            hidePanel(panelLayout);
        }
    }
}
