package com.l99.emoticonskeyboard.emoji;

import java.util.HashMap;

/**
 * The built-in "[name]" emoticons: entries are "R.drawable.icon,[name]" (the form
 * EmoticonDataHelper.toEmoticonList reads with the DRAWABLE scheme); typing [name] shows the icon.
 */
public class DefXhsEmoticons {

    public static final String[] xhsEmoticonArray = {
            "R.drawable.xhsemoji_1,[无语]",
            "R.drawable.xhsemoji_2,[汗]",
            "R.drawable.xhsemoji_3,[瞎]",
            "R.drawable.xhsemoji_4,[口水]",
            "R.drawable.xhsemoji_5,[酷]",
            "R.drawable.xhsemoji_6,[哭]",
            "R.drawable.xhsemoji_7,[萌]",
            "R.drawable.xhsemoji_8,[挖鼻孔]",
            "R.drawable.xhsemoji_9,[好冷]",
            "R.drawable.xhsemoji_10,[白眼]",
            "R.drawable.xhsemoji_11,[晕]",
            "R.drawable.xhsemoji_12,[么么哒]",
    };

    /** "[name]" to the drawable's name. */
    public static final HashMap<String, String> sXhsEmoticonHashMap = new HashMap<>();

    static {
        for (String entry : xhsEmoticonArray) {
            String[] parts = entry.split(",");
            sXhsEmoticonHashMap.put(parts[1], parts[0].substring("R.drawable.".length()));
        }
    }
}
