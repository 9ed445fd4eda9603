package com.l99.bedutils.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.l99.DoveboxApp;
import com.l99.prefs.IntentFactory;
import com.l99.widget.ToastUtil;

/**
 * The network state as the app sees it, read from the ConnectivityManager on each call.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        if (DoveboxApp.getInstance() == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) DoveboxApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isNetworkError() {
        return !isNetworkConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi() {
        return isWifiConnected();
    }

    /** "WIFI", "MOBILE" or "UNKOWN", as IntentFactory names them. */
    public static String getNetworkType() {
        return IntentFactory.getNetworkType(DoveboxApp.getInstance()).name();
    }

    /** The debug mode switch (test servers, more error output). */
    public static boolean isDebug() {
        return DoveboxApp.getInstance() != null && DoveboxApp.getInstance().isDebugMode();
    }

    public static void showNetworkError() {
        ToastUtil.show("网络不给力，请稍后再试");
    }

    /** Refreshes DoveboxApp.networkType and says so when there is no network. */
    public static void checkNetwork() {
        DoveboxApp.networkType = IntentFactory.getNetworkType(DoveboxApp.getInstance());
        if (!isNetworkConnected()) {
            showNetworkError();
        }
    }
}
