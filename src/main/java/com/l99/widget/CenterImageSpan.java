/*
 * Keeps an image vertically centred on its line of text. getSize widens the line's font metrics
 * around the font's centre so a tall image fits, and draw moves the drawable to the middle of the
 * line box it is given.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in text drawn centred on the line (gift and admin icons in chat and danmaku).
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = d.getBounds().height();
            // Centre of the font relative to the baseline; e.g. ascent -30 and descent 10 give
            // height 40 and centre -10, so a 60 px image needs -40 to 20 and both ascent and
            // descent grow.
            int centerY = fmPaint.ascent + fontHeight / 2;
            fm.ascent = fm.top = Math.min(fmPaint.ascent, centerY - drHeight / 2);
            fm.descent = fm.bottom = Math.max(fmPaint.descent, centerY + drHeight / 2);
        }
        // The space taken in the line is the drawable's right bound, so the drawable's bounds have
        // to be set before the text is laid out.
        return d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Top of the image: the spare height of the line is split evenly above and below, measured
        // from the line's top.
        int transY = (bottom - top - d.getBounds().height()) / 2 + top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
