package com.l99.util;

/**
 * The app's log switch: the lowest android.util.Log level to print (2, verbose, by default).
 */
public class L {

    private static int level = 2;

    public static void setLevel(int minLevel) {
        level = minLevel;
    }
}
