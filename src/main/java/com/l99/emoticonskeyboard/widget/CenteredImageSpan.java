/*
 * An image span that vertically centers its drawable on the text line: getSize reshapes the line's
 * font metrics so the line is as tall as the drawable, and draw then shifts the canvas so the
 * drawable sits midway between the line's top and bottom.
 */
package com.l99.emoticonskeyboard.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

	//修复图片显示偏上问题
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fontMetricsInt) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fontMetricsInt != null) {
			FontMetricsInt fmPaint = paint.getFontMetricsInt();
			// drawable的高加上差值
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// Splits the drawable height around the baseline so ascent plus descent equals
			// drHeight; e.g. drawable 40 and font 32 give top 12, bottom 28, so ascent -28 and
			// descent 12.
			int top = drHeight / 2 - fontHeight / 4;
			int bottom = drHeight / 2 + fontHeight / 4;

			fontMetricsInt.ascent = -bottom;
			fontMetricsInt.top = -bottom;
			fontMetricsInt.bottom = top;
			fontMetricsInt.descent = top;
		}
		// The drawable's right bound is reported as the span's width.
		return rect.right;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// Centers the drawable in the line box; e.g. line top 0, bottom 60 and drawable bottom 40
		// give transY 10.
		int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Protected, so only subclasses or this package can create instances.
	 */
	protected CenteredImageSpan() {
		super((Bitmap) null);
	}

}
