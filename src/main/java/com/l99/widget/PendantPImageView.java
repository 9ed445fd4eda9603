/*
 * Plays a horizontal sprite strip as a frame animation. When the drawable is a bitmap, each draw
 * shows one frame slice scaled to fill the view and schedules the next redraw 80 ms later on the
 * main thread. drawOffset carries the current frame from one draw to the next, so the animation
 * advances only when onDraw runs.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.l99.bedutils.executor.MainThreadHandler;

public class PendantPImageView extends AppCompatImageView {

    /**
     * Left edge, in bitmap pixels, of the next frame to draw; it wraps to 0 after the last frame.
     */
    private int drawOffset = 0; // 绘制偏移
    public PendantPImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PendantPImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns on anti-aliasing and bitmap filtering so the frame stays smooth when scaled to the
        // view size.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            final Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);

            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            // Frame width is derived from the bitmap height. For a height of 70 it is round(70 /
            // 1.75 * 1.5) = 60, so a strip 240 pixels wide gives frames at 0, 60, 120 and 180
            // before wrapping.
            int offset = Math.round(((float)height / 1.75f) * 1.5f); // 每帧的宽度
            Rect srcRect = new Rect(drawOffset,0, drawOffset + offset, height);
            drawOffset += offset;
            if (drawOffset >= width) {
                drawOffset = 0;
            }

            Rect drawRect = new Rect(0,0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, srcRect, drawRect, mPaint);
            // Cancels the pending task before posting it again, so repeated draws do not stack up
            // extra redraw requests.
            MainThreadHandler.getInstance().cancel(invalidateTask);
            MainThreadHandler.getInstance().postDelayed(invalidateTask, 80L);
        } else {
            // Other drawables draw normally and schedule no further redraws, so the animation
            // stops.
            super.onDraw(canvas);
        }
    }

    private final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
}
