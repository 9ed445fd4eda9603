package com.l99.emoticonskeyboard.utils;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Sizes for emoticon spans.
 */
public class EmoticonsKeyboardUtils {

    /** The height of a line of the view's font: emoticons are drawn this size. */
    public static int getFontHeight(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }
}
