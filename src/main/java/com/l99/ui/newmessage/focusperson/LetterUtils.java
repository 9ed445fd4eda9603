package com.l99.ui.newmessage.focusperson;

/**
 * The index letter of a name for the A–Z bar: the first letter of its pinyin in upper case, or
 * "#" when it does not start with a letter.
 */
public class LetterUtils {

    public static String getFirstLetter(String name) {
        String pinyin = PinyinUtils.getPinyin(name);
        if (pinyin.length() > 0) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
