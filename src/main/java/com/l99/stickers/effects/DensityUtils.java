package com.l99.stickers.effects;

import android.content.Context;

/**
 * Density-independent sizes of the sticker screens.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
