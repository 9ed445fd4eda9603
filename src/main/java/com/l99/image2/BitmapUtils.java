/*
 * Bitmap helpers that return rounded-corner or circular copies of a bitmap. Each one paints an
 * anti-aliased rounded-rectangle mask onto a new ARGB_8888 bitmap, then draws the source with
 * SRC_IN so only pixels inside the mask remain. The source bitmap is only read, never drawn on.
 */
package com.l99.image2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {

	/**
	 * Result has the source's size; radius is used for both the x and y corner radii.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		Bitmap targetBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask drawn just before has alpha, cutting the
		// corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return targetBitmap;
	}

	/**
	 * Crops a square from the source and masks it into a circle whose diameter is the shorter
	 * side.
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		Rect src;
		Rect dst;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int radio;
		float left = 0, top = 0;
		float right;
		float bottom;

		// A tall or square image keeps its top square; e.g. 100x300 uses rows 0 to 100.
		if (bitmapWidth <= bitmapHeight) { //宽度较小,以宽度为边长截取正方形
			radio = bitmapWidth / 2;
			top = 0;
			bottom = bitmapWidth;
			left = 0;
			right = bitmapWidth;
			bitmapHeight = bitmapWidth;
		} else {
			radio = bitmapHeight / 2;
			// A wide image is cropped around its center; e.g. 200x100 gives radio 50 and src
			// (50,0,150,100) mapped to dst (0,0,100,100).
			left = (bitmapWidth - bitmapHeight) / 2;
			right = bitmapWidth - left;
			top = 0;
			bottom = bitmapHeight;
			bitmapWidth = bitmapHeight;
		}
		Bitmap targetBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		dst = new Rect((int) top, (int) top, bitmapWidth,
				bitmapHeight);

		RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so pixels outside the circle stay
		// see-through.
		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
		// An opaque mask color gives the circle full alpha, so SRC_IN keeps the source at full
		// strength inside it.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radio, radio, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return targetBitmap;
	}

	private static Paint paint = new Paint();

	static {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(20);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
	}
	private static Canvas canvas = new Canvas();
	private static Paint whitePaint = new Paint();
	static {
		whitePaint.setColor(0xFFFFFFFF);
		whitePaint.setStrokeWidth(20);
	}

	private static Paint grayPaint = new Paint();
	static {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		grayPaint.setColorFilter(f);
	}

}
