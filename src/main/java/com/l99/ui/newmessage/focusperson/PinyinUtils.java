package com.l99.ui.newmessage.focusperson;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Spells Chinese names in pinyin (without tones, lower case) so that names sort and group by
 * their sound; other characters pass through. Uses the platform's ICU "Han-Latin" transform.
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    public static String getPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return transliterator().transliterate(text).replace(" ", "");
        } catch (RuntimeException e) {
            return text.toLowerCase();
        }
    }

    public static String toPinyin(String text) {
        return getPinyin(text);
    }
}
