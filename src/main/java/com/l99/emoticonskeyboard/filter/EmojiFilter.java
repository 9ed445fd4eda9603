/*
 * Replaces emoji characters in an EditText with image spans: each edit clears old emoji spans from
 * the edit start to the end, then rescans that tail and spans every match at the font height.
 */
package com.l99.emoticonskeyboard.filter;

import android.text.Spannable;
import android.widget.EditText;

import com.l99.emoticonskeyboard.interfaces.EmoticonFilter;
import com.l99.emoticonskeyboard.emoji.EmojiDisplay;
import com.l99.emoticonskeyboard.emoji.EmojiSpan;
import com.l99.emoticonskeyboard.utils.EmoticonsKeyboardUtils;

import java.util.regex.Matcher;

public class EmojiFilter extends EmoticonFilter {
    private int emojiSize = -1;

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Font height is measured once; -1 marks it as not yet read.
        emojiSize = emojiSize == -1 ? EmoticonsKeyboardUtils.getFontHeight(editText) : emojiSize;
        clearSpan(editText.getText(), start, text.toString().length());
        String input = text.toString().substring(start, text.toString().length());
        Matcher matcher = EmojiDisplay.getMatcher(input);
        if (matcher != null) {
            while (matcher.find()) {
                String emojiHexStr = Integer.toHexString(Character.codePointAt(matcher.group(), 0));
                // Match offsets are relative to the substring, so start is added back: a match at
                // 2..4 with start 5 spans 7..9.
                EmojiDisplay.emojiDisplay(editText.getContext(), editText.getText(), emojiHexStr, emojiSize, start + matcher.start(), start + matcher.end());
            }
        }
    }

    private void clearSpan(Spannable ss, int start, int end) {
        if (start == end) {
            return;
        }
        EmojiSpan[] spans = ss.getSpans(start, end,
                EmojiSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ss.removeSpan(spans[i]);
        }
    }
}
