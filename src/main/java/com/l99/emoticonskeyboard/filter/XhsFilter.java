/*
 * Scans text from the edited position to its end for bracketed names and looks each one up in the
 * DefXhsEmoticons map. When a drawable of that name exists, it spans the match with an XhsSpan
 * sized to the font height. Old XhsSpans in that range are removed first, so running it again does
 * not stack images.
 */
package com.l99.emoticonskeyboard.filter;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.widget.EditText;

import com.l99.emoticonskeyboard.emoji.DefXhsEmoticons;
import com.l99.emoticonskeyboard.emoji.EmojiSpan;
import com.l99.emoticonskeyboard.interfaces.EmoticonFilter;
import com.l99.emoticonskeyboard.utils.EmoticonsKeyboardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows "[name]" emoticons (DefXhsEmoticons) in an EmoticonsEditText as their images.
 */
public class XhsFilter extends EmoticonFilter {

    /**
     * One bracketed run of ASCII letters, digits or CJK ideographs U+4E00–U+9FA5, brackets
     * included, the form of the map's keys.
     */
    public static final Pattern XHS_RANGE = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");
    private int emoticonSize = -1;

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Measured on the first call and then kept, so every later span uses that size.
        emoticonSize = emoticonSize == -1 ? EmoticonsKeyboardUtils.getFontHeight(editText) : emoticonSize;
        clearSpan(editText.getText(), start, text.toString().length());
        // Match offsets are relative to this substring, so start is added back when spanning.
        Matcher m = XHS_RANGE.matcher(text.toString().substring(start));
        while (m.find()) {
            // A name missing from the map gives null, which yields no drawable, so that text stays
            // plain.
            String name = DefXhsEmoticons.sXhsEmoticonHashMap.get(m.group());
            Drawable drawable = getDrawableFromName(editText.getContext(), name);
            if (drawable != null) {
                drawable.setBounds(0, 0, emoticonSize, emoticonSize);
                editText.getText().setSpan(new XhsSpan(drawable), start + m.start(), start + m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void clearSpan(Spannable spannable, int start, int end) {
        if (start == end) {
            return;
        }
        XhsSpan[] oldSpans = spannable.getSpans(start, end, XhsSpan.class);
        for (XhsSpan oldSpan : oldSpans) {
            spannable.removeSpan(oldSpan);
        }
    }

    /** Its own span type, so clearing it leaves the emoji spans of EmojiFilter alone. */
    static class XhsSpan extends EmojiSpan {
        XhsSpan(Drawable drawable) {
            super(drawable);
        }
    }
}
