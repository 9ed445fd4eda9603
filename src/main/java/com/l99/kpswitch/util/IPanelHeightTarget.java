// Part of the app's copy of a keyboard/panel switching library.
package com.l99.kpswitch.util;

/**
 * A panel that stands in for the soft keyboard: KeyboardUtil gives it the keyboard's height and
 * tells it when the keyboard shows or hides.
 */
public interface IPanelHeightTarget {

    void refreshHeight(int keyboardHeight);

    void onKeyboardShowing(boolean isShowing);
}
