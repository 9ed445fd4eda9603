/*
 * Trims nicknames and shortens long ones for display, through one shared instance.
 */
package com.l99.bedutils.text;

import android.text.TextUtils;

/**
 * Nicknames for member lists: trimmed, and cut to MAX_LENGTH characters with "..." when longer.
 */
public class NickNameFormatter {

    public static final int MAX_LENGTH = 10;
    private static final NickNameFormatter INSTANCE = new NickNameFormatter();

    public static NickNameFormatter getInstance() {
        return INSTANCE;
    }

    public String format(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return "";
        }
        String name = nickName.trim();
        // Counts code points, so an emoji counts once and is never split; e.g. a 12-character name
        // keeps its first 10 plus three dots.
        if (name.codePointCount(0, name.length()) > MAX_LENGTH) {
            return name.substring(0, name.offsetByCodePoints(0, MAX_LENGTH)) + "...";
        }
        return name;
    }
}
