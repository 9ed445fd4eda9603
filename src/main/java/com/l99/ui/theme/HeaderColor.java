/*
 * Default header and status-bar colors, each resolved once from a color resource through the app
 * instance when the enum is first initialized, then returned by getColor. The app instance must
 * therefore exist before any constant is first used.
 */
package com.l99.ui.theme;

import android.support.annotation.ColorInt;
import android.support.v4.app.ActivityCompat;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

/**
 * 标题栏和状态栏的默认配色
 */
public enum HeaderColor {
    HEADER_MAIN_TEXT_COLOR(ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.default_header_main_text_color)),
    HEADER_UNSELECTED_TEXT_COLOR(ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.default_header_unselected_text_color)),
    HEADER_BACKGROUND_COLOR(ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.default_header_background_color)),
    STATUSBAR_COLOR(ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.default_statusbar_color));

    @ColorInt
    int color;

    public int getColor() {
        return color;
    }

    HeaderColor(@ColorInt int color) {
        this.color = color;
    }
}
