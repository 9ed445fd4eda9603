package com.l99.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.l99.DoveboxApp;

/**
 * App-wide toasts. Every name shows one toast on the app context; blank texts are not shown.
 * setDuration applies to the next toast only (0 short, 1 long).
 */
public class ToastUtil {

    private static int duration = Toast.LENGTH_SHORT;

    public static void setDuration(int value) {
        duration = value;
    }

    public static void show(final String text) {
        if (DoveboxApp.instance == null || TextUtils.isEmpty(text)) {
            return;
        }
        // A toast needs a looper: calls from other threads are shown on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        Toast.makeText(DoveboxApp.instance, text, duration).show();
        duration = Toast.LENGTH_SHORT;
    }

    public static void show(int resId) {
        if (DoveboxApp.instance != null) {
            show(DoveboxApp.instance.getString(resId));
        }
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showMessage(String text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showTextRes(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showResToast(int resId) {
        show(resId);
    }

    public static void showById(int resId) {
        show(resId);
    }

    public static void showToastById(int resId) {
        show(resId);
    }
}
