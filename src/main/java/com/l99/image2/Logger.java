/*
 * A thin gate in front of android.util.Log: each method forwards to Log only when the static level
 * is at or below that method's priority. It returns Log's result, or 0 when the message is
 * dropped.
 */
package com.l99.image2;

import android.util.Log;

public final class Logger {
    /**
     * Starts at INFO, so v and d print nothing until setLevel lowers it.
     */
    private static int level = Log.INFO;

    /**
     * Applies to every later call in the process; e.g. setLevel(Log.ERROR) leaves only e and error
     * printing.
     */
    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static int v(String tag, String message) {
        return level <= Log.VERBOSE ? Log.v(tag, message) : 0;
    }

    public static int d(String tag, String message) {
        return level <= Log.DEBUG ? Log.d(tag, message) : 0;
    }

    public static int i(String tag, String message) {
        return level <= Log.INFO ? Log.i(tag, message) : 0;
    }

    public static int w(String tag, String message) {
        return level <= Log.WARN ? Log.w(tag, message) : 0;
    }

    public static int w(String tag, Throwable throwable) {
        return level <= Log.WARN ? Log.w(tag, throwable) : 0;
    }

    public static int e(String tag, String message) {
        return level <= Log.ERROR ? Log.e(tag, message) : 0;
    }

    // The same levels under the longer names some callers use.
    public static int verbose(String tag, String message) { return v(tag, message); }

    public static int debug(String tag, String message) { return d(tag, message); }

    /**
     * log prints at debug priority, so at the default INFO level it prints nothing.
     */
    public static int log(String tag, String message) { return d(tag, message); }

    public static int info(String tag, String message) { return i(tag, message); }

    public static int warn(String tag, String message) { return w(tag, message); }

    public static int error(String tag, String message) { return e(tag, message); }
}
