/*
 * Application base that caches display density and screen width and height in pixels during
 * onCreate. The cached density backs dpToPx. loadDeviceId reads an identifier from the telephony
 * service into a static field.
 */
package com.l99.base;

import android.app.Application;
import android.telephony.TelephonyManager;

public abstract class BaseApplication extends Application {
    protected static boolean networkAvailable;
    protected static boolean firstRun;
    // device identifier: the telephony device id, or the subscriber id when that is missing
    protected static String deviceId;
    protected float density;
    protected static int retryCount;
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Tries the device id first and falls back to the subscriber id. When both are null, the
     * previously stored deviceId is kept.
     */
    public void loadDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
        String sid = null;
        sid = telephonyManager.getDeviceId();
        if (sid == null) {
            sid = telephonyManager.getSubscriberId();
        }
        if (sid != null)
            deviceId = sid;
    }

    public final int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which becomes 15. Before onCreate density is
        // 0, so the result is 0.
        return (int) (dp * density + 0.5f);
    }
}
