/*
 * Draws a bar that fills from both edges towards the centre. setMax and setProgress clamp their
 * input and invalidate, and onDraw paints two equal rectangles whose width is half the view's
 * width scaled by progress over max.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording-time bar: it fills in from both ends towards the middle as progress (0..max)
 * grows.
 */
public class CSTwoSideInProgressBar extends View {

    private final Paint paint = new Paint();
    private int max = 100;
    private int progress;

    public CSTwoSideInProgressBar(Context context) {
        this(context, null);
    }

    public CSTwoSideInProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF6E42);
    }

    public void setMax(int max) {
        // A zero or negative max becomes 1, so the division in onDraw never divides by zero.
        this.max = max <= 0 ? 1 : max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width of each filled side; e.g. a 200 px view with progress 25 of 100 gives 100 * 25 /
        // 100 = 25 px on each side.
        float half = getWidth() / 2f * progress / max;
        canvas.drawRect(0, 0, half, getHeight(), paint);
        canvas.drawRect(getWidth() - half, 0, getWidth(), getHeight(), paint);
    }
}
