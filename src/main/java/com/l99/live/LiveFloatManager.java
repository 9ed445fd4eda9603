/*
 * Starts and stops the floating live-watch service. The static floatShowing flag records whether
 * startFloat last launched GameLiveWatchService, so stopFloat only calls stopService after a start
 * and calling it again does nothing. startFloat does nothing if the live_float_toggle preference
 * is off (it defaults to on) or the device runs below Android M.
 */
package com.l99.live;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.dovebox.common.data.dao.User;
import com.l99.prefs.SpHelper;

public class LiveFloatManager {
    private static boolean floatShowing;

    public static void stopFloat() {
        final Context app = DoveboxApp.appContext;
        if (floatShowing) {
            floatShowing = false;
            // The flag is cleared before stopping, so a second call made right away does nothing.
            Intent serviceIntent = new Intent(app, GameLiveWatchService.class);
            app.stopService(serviceIntent);
        }
    }

    public static void startFloat(String videoPath, User user, LiveInfoResponse.Live live, boolean isLandscapeMode) {
        if (!SpHelper.getBoolean("live_float_toggle", true)) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // The flag is set before startService, so stopFloat will try to stop the service even if
        // the start request fails.
        floatShowing = true;

        Context app = DoveboxApp.appContext;

        Intent serviceIntent = new Intent(app, GameLiveWatchService.class);
        serviceIntent.putExtra("videoPath", videoPath);
        serviceIntent.putExtra("user", user);
        serviceIntent.putExtra("live", live);
        serviceIntent.putExtra("isLandscape", isLandscapeMode);

        app.startService(serviceIntent);
    }
}
