package com.calmeto.mqttsdk.utils;

import android.util.Log;

/** SDK logging under the tag "MqttService"; debug and info lines only after enableDebug(). */
public class LogUtil {

	private static final String TAG = "MqttService";

	private static boolean debug = false;

	public static void enableDebug() {
		debug = true;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (debug) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
