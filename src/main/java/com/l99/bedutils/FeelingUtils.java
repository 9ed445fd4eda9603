package com.l99.bedutils;

import android.content.Context;
import android.text.TextUtils;

import com.l99.bedchat.R;

/**
 * The relationship status ("emotion") of a profile: its code is the index in the list the
 * marriage dialog offers (single, in love, married, secret).
 */
public class FeelingUtils {

    private static final int[] FEELINGS = {R.string.single, R.string.fallinlove, R.string.married, R.string.unknown};

    public static String getFeeling(Context context, int code) {
        if (code < 0 || code >= FEELINGS.length) {
            return "";
        }
        return context.getString(FEELINGS[code]);
    }

    /** The code of a status text, or -1. */
    public static int indexOfFeeling(Context context, String feeling) {
        if (!TextUtils.isEmpty(feeling)) {
            for (int i = 0; i < FEELINGS.length; i++) {
                if (feeling.equals(context.getString(FEELINGS[i]))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
