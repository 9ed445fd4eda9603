/*
 * Finds emoji in text with a regex, and puts an EmojiSpan carrying the matching drawable over a
 * range the caller gives, together with the code point's hex.
 */
package com.l99.emoticonskeyboard.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.l99.emoticonskeyboard.interfaces.EmoticonFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds emoji characters in text and shows each as its drawable (emoji_0x + code point in hex).
 */
public class EmojiDisplay {

    public static final int WRAP_DRAWABLE = -1;
    public static final String HEAD_NAME = "emoji_0x";
    /**
     * One code point in U+2600–U+27BF or U+1F300–U+1F6FF; the \x{...} form lets a supplementary
     * emoji, two chars in Java, match as one unit.
     */
    private static final Pattern EMOJI_RANGE = Pattern.compile("[\\u2600-\\u27bf\\x{1F300}-\\x{1F6FF}]");

    public static Matcher getMatcher(CharSequence matchStr) {
        return EMOJI_RANGE.matcher(matchStr);
    }

    public static void emojiDisplay(Context context, Spannable spannable, String emojiHex, int fontSize, int start, int end) {
        Drawable drawable = EmoticonFilter.getDrawableFromName(context, HEAD_NAME + emojiHex);
        // With no drawable of that name, the text is left without a span.
        if (drawable == null) {
            return;
        }
        int itemHeight;
        int itemWidth;
        // WRAP_DRAWABLE keeps the drawable's own size; any other value draws it as a square of
        // fontSize pixels.
        if (fontSize == WRAP_DRAWABLE) {
            itemHeight = drawable.getIntrinsicHeight();
            itemWidth = drawable.getIntrinsicWidth();
        } else {
            itemHeight = fontSize;
            itemWidth = fontSize;
        }
        drawable.setBounds(0, 0, itemWidth, itemHeight);
        spannable.setSpan(new EmojiSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
