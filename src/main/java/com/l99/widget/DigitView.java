/*
 * Shows one digit by cutting a horizontal strip out of a bitmap made of eleven equal rows.
 * setDigit picks the row and redraws only when the row changes, onMeasure sizes the view to one
 * row, and onDraw scales that row to the view's bounds.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * One place of a DigitalView: draws one row of the digit image, which holds eleven rows stacked
 * from top to bottom (0 to 9, then the decimal point as 10).
 */
public class DigitView extends View {

    private static final int ROWS = 11;
    private final Bitmap digitRes;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private int digit;

    public DigitView(Context context, Bitmap digitRes) {
        super(context);
        this.digitRes = digitRes;
    }

    public void setDigit(int digit) {
        // Values outside 0..10 are ignored, and the current digit stays on screen.
        if (digit < 0 || digit >= ROWS) {
            return;
        }
        if (this.digit != digit) {
            this.digit = digit;
            invalidate();
        }
    }

    public int getDigit() {
        return digit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = digitRes == null ? 0 : digitRes.getWidth();
        // Height of one row by integer division, so leftover pixel rows at the bottom of the
        // bitmap are never drawn.
        int h = digitRes == null ? 0 : digitRes.getHeight() / ROWS;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (digitRes == null) {
            return;
        }
        int rowHeight = digitRes.getHeight() / ROWS;
        // Source strip of the digit; e.g. a 44 px tall bitmap gives 4 px rows, so digit 3 reads y
        // 12 to 16.
        src.set(0, digit * rowHeight, digitRes.getWidth(), (digit + 1) * rowHeight);
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(digitRes, src, dst, null);
    }
}
