/*
 * Keeps a sliding window of 20 loudness levels, each a fraction from 0 to 1 of the max volume, and
 * draws them as bars centred on the view's middle line. setVolume shifts the window left and puts
 * the newest level at the right. The gradient shader is built lazily at draw time from the current
 * colours and width.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loudness bars shown while recording: bars grow with setVolume (up to setMaxVolume), in one
 * colour or a gradient between two colours (colour resources).
 */
public class Visualizer extends View {

    private static final int BARS = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BARS];
    private float maxVolume = 100f;
    private int startColor = 0xFF999999;
    private int endColor = 0xFF999999;

    public Visualizer(Context context) {
        this(context, null);
    }

    public Visualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int colorRes) {
        setGradientColors(colorRes, colorRes);
    }

    public void setGradientColors(int startColorRes, int endColorRes) {
        startColor = getResources().getColor(startColorRes);
        endColor = getResources().getColor(endColorRes);
        // Clearing the shader makes the next onDraw build a new gradient with these colours.
        paint.setShader(null);
        invalidate();
    }

    public void setMaxVolume(float maxVolume) {
        // Non-positive maxima become 1, so setVolume never divides by zero.
        this.maxVolume = maxVolume <= 0 ? 1 : maxVolume;
    }

    /** Adds the newest loudness; older ones move one bar to the side. */
    public void setVolume(float volume) {
        // Drops the oldest level at index 0; the right-most bar is always the newest.
        System.arraycopy(levels, 1, levels, 0, BARS - 1);
        // With max 100, a volume of 150 gives 1, 40 gives 0.4, and a negative volume gives 0.
        levels[BARS - 1] = Math.max(0f, Math.min(1f, volume / maxVolume));
        invalidate();
    }

    public float getLevel() {
        return levels[BARS - 1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The gradient spans the width seen at the draw that builds it.
        if (paint.getShader() == null) {
            paint.setShader(new LinearGradient(0, 0, w, 0, startColor, endColor, Shader.TileMode.CLAMP));
        }
        // Each bar fills the middle half of a slot 2*barWidth wide. For width 400, barWidth is 10,
        // bar 0 spans 5 to 15 and bar 1 spans 25 to 35.
        float barWidth = w / (BARS * 2f);
        for (int i = 0; i < BARS; i++) {
            // A silent level still draws a 2 px line, so no bar ever vanishes.
            float barHeight = Math.max(2f, levels[i] * h);
            float left = i * barWidth * 2 + barWidth / 2;
            canvas.drawRect(left, (h - barHeight) / 2, left + barWidth, (h + barHeight) / 2, paint);
        }
    }
}
