package com.l99.emoticonskeyboard.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** The image of an emoticon in text. */
public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable, ALIGN_BOTTOM);
    }
}
