/*
 * Answers a single yes-or-no from static Build fields, with no state kept between calls.
 */
package com.l99.bedutils;

import android.content.Context;
import android.os.Build;

/**
 * Tells whether the app runs on an emulator, from the build's names.
 */
public class EmulatorDetector {

    /**
     * True as soon as any one check matches, for example a FINGERPRINT starting with "generic";
     * every check is case-sensitive.
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
