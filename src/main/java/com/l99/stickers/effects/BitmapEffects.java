/*
 * Rotates bitmaps and keeps drawing objects built once when the class loads. There is a white,
 * round-capped, 20-pixel stroke paint in XOR mode, a plain white paint, and a paint whose color
 * filter removes all saturation. rotateBitmap consumes its input: whenever a new rotated bitmap is
 * produced, the source is recycled.
 */
package com.l99.stickers.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapEffects {

    private static Canvas canvas = new Canvas();
    private static Paint strokePaint = new Paint();
    private static Paint whitePaint;
    private static Paint grayPaint;

    static {
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(20);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // In XOR mode drawn pixels survive only where source and destination don't overlap, so a
        // stroke drawn over opaque pixels clears them.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(20);
        grayPaint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every color to its gray level.
        matrix.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static Bitmap rotateBitmap(Bitmap sourceBitmap, int degress) {
        Matrix matrix = new Matrix() ;
        matrix.postRotate(degress);
        // The result is sized to the rotated bounds, so a 100x50 bitmap turned 90 degrees comes
        // back 50x100; the true flag smooths the resampling.
        Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap,0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight(),matrix,true);
        // createBitmap can hand back the source itself when no new pixels are needed, and
        // recycling it then would also kill the returned bitmap.
        if (targetBitmap != sourceBitmap) {
            sourceBitmap.recycle();
        }
        return targetBitmap;
    }
}
