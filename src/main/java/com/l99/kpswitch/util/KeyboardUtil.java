// Part of the app's copy of a keyboard/panel switching library.
package com.l99.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard, and watches the window's visible frame to learn when the
 * keyboard comes up or goes away and how tall it is. The last height is kept in preferences so a
 * panel gets the right height before the keyboard is shown again.
 */
public class KeyboardUtil {

    private static final String PREFS_NAME = "kpswitch";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static int sKeyboardHeight = 0;

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The last keyboard height seen, or 0 if the keyboard was never shown. */
    public static int getKeyboardHeight(Context context) {
        if (sKeyboardHeight == 0) {
            sKeyboardHeight = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_KEYBOARD_HEIGHT, 0);
        }
        return sKeyboardHeight;
    }

    private static void saveKeyboardHeight(Context context, int height) {
        if (height == sKeyboardHeight) return;
        sKeyboardHeight = height;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    /**
     * Watches the activity's content view. The panel gets the keyboard's height whenever the
     * keyboard is up, and the panel and listener hear each change between shown and hidden.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity, IPanelHeightTarget target,
                                                                 OnKeyboardShowingListener listener) {
        View content = activity.findViewById(android.R.id.content);
        int savedHeight = getKeyboardHeight(activity);
        if (savedHeight > 0) {
            target.refreshHeight(savedHeight);
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardStatusListener(content, target, listener);
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    private static class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View content;
        private final IPanelHeightTarget target;
        private final OnKeyboardShowingListener listener;
        private final Rect frame = new Rect();
        // What covers the window's bottom while no keyboard is up (a navigation bar, say).
        private int hiddenCovered = 0;
        private boolean showing = false;

        KeyboardStatusListener(View content, IPanelHeightTarget target, OnKeyboardShowingListener listener) {
            this.content = content;
            this.target = target;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            int rootHeight = content.getRootView().getHeight();
            if (rootHeight == 0) return;
            content.getWindowVisibleDisplayFrame(frame);
            int covered = Math.max(0, rootHeight - frame.bottom);
            // A keyboard covers far more than any bar; a fifth of the window tells them apart.
            boolean nowShowing = covered - hiddenCovered > rootHeight / 5;
            if (nowShowing) {
                int height = covered - hiddenCovered;
                saveKeyboardHeight(content.getContext(), height);
                target.refreshHeight(height);
            } else {
                hiddenCovered = covered;
            }
            if (nowShowing != showing) {
                showing = nowShowing;
                target.onKeyboardShowing(nowShowing);
                if (listener != null) {
                    listener.onKeyboardShowing(nowShowing);
                }
            }
        }
    }
}
