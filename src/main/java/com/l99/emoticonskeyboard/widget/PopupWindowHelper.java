/*
 * Wraps one PopupWindow around the given view, built on the first showAsPopUp and reused
 * afterwards, with a transparent background and no touch input. showAsPopUp measures the view at
 * its natural size, centers it horizontally on the anchor and places it just above the anchor in
 * screen coordinates.
 */
package com.l99.emoticonskeyboard.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a view in a popup above an anchor (the long-press sticker preview).
 */
public class PopupWindowHelper {

    private final View popupView;
    private PopupWindow mPopupWindow;

    public PopupWindowHelper(View view) {
        popupView = view;
    }

    /**
     * Shows the popup above the anchor, offset by (x, y) and kept inside a screen of
     * screenWidth pixels.
     */
    public void showAsPopUp(View anchor, int xoff, int yoff, int screenWidth) {
        initPopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring before showing supplies the size used for placement.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = popupView.getMeasuredWidth();
        int height = popupView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        if (screenWidth > 0) {
            // Clamped into [0, screenWidth - width]: anchor center 700, width 200 and screen 720
            // give x 600, then min(600, 520) = 520.
            x = Math.max(0, Math.min(x, screenWidth - width));
        } else {
            x = Math.max(0, x - xoff / 4);
        }
        // y is height above the anchor's top, less a tenth of yoff, and never above 0: anchor top
        // 500, height 150 and yoff 100 give 340.
        int y = Math.max(0, location[1] - height - yoff / 10);
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Has an effect only after the first show, because the window is null before that.
     */
    public void setCancelable(boolean cancelable) {
        if (mPopupWindow == null) {
            return;
        }
        mPopupWindow.setOutsideTouchable(cancelable);
        mPopupWindow.setFocusable(false);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void initPopupWindow(int width, int height) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(popupView, width, height);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            // The popup itself receives no touch events.
            mPopupWindow.setTouchable(false);
        }
    }
}
