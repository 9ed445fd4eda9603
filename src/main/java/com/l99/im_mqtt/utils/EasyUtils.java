/*
 * Tells whether this app's own process is in the foreground. It asks ActivityManager for the
 * running processes and finds the one named like the package. No manager, no process list, or no
 * matching process all give false.
 */
package com.l99.im_mqtt.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether this app's process is the one the user is looking at.
 */
public class EasyUtils {

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list both end as false below.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly as the package counts. A separately named process of
            // the app, e.g. "pkg:remote", isn't matched.
            if (info.processName.equals(packageName)) {
                // The first matching process decides. Any importance other than
                // IMPORTANCE_FOREGROUND, such as visible or background, gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
