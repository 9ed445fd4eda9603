/*
 * Sets a screen's status bar colour and reads the status bar height stored in DoveboxApp.
 */
package com.l99.bedutils.statusbar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.l99.DoveboxApp;

/**
 * Colours the status bar of a screen.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled for the colour set
        // next to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static int getStatusBarHeight() {
        return DoveboxApp.statusBarHeight;
    }
}
