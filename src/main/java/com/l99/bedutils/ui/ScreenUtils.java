package com.l99.bedutils.ui;

import android.app.Activity;
import android.view.WindowManager;

import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.prefs.SpHelper;

/**
 * The app's look per screen: the chosen app style (0 the default red, others the dark one)
 * colours the status bar; setup keeps a full-screen screen (live streaming) awake.
 */
public class ScreenUtils {

    private static final String KEY_APP_STYLE = "app_style";
    private static final int[] STYLE_COLORS = {0xffe45048, 0xff1e072e};

    public static int getAppStyle() {
        return SpHelper.getInt(KEY_APP_STYLE, 0);
    }

    public static void setAppStyle(Activity activity, int style) {
        SpHelper.putInt(KEY_APP_STYLE, style);
        SpHelper.commit();
        setStatusBarStyle(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        int style = getAppStyle();
        StatusBarUtil.setStatusBarColor(activity, STYLE_COLORS[style > 0 ? 1 : 0]);
    }

    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
