/*
 * Shows one bitmap that the user can drag with one finger and rotate and pinch-zoom with two,
 * drawn through matrix, with an optional frame bitmap stretched over the whole view on top.
 * onTouchEvent copies matrix into savedMatrix when a gesture starts and builds each candidate
 * transform in tempMatrix from that copy. The candidate is copied back to matrix only when
 * isOutOfRange accepts it. A press that ends without real movement, or any press while no bitmap
 * is set, goes to the listener given to setOnClickListener.
 */
package com.l99.stickers.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可对Bitmap进行放大缩小移动的Image
 */
public class DrawImageView extends View {

    /**
     * When bitmap is null the view ignores gestures and only reports presses as clicks;
     * frameBitmap is set through setFrameImageView.
     */
    Bitmap bitmap, frameBitmap;

    int viewWidth, viewHeight;

    int resId;

    float downX = 0;

    float downY = 0;

    PointF startPoint = new PointF();

    PointF midPoint = new PointF();

    float oldDist = 1;

    float oldRotation = 0;

    Matrix matrix = new Matrix();

    Matrix tempMatrix = new Matrix();

    /**
     * Snapshot of matrix taken at ACTION_DOWN and ACTION_POINTER_DOWN, so each move applies the
     * whole change since the gesture began instead of adding up per-event deltas.
     */
    Matrix savedMatrix = new Matrix();

    /**
     * 0 means idle, 1 a one-finger drag, 2 two-finger rotate and scale; ACTION_POINTER_UP sets 0,
     * so lifting either finger stops the gesture until the next ACTION_DOWN.
     */
    int touchMode = 0;

    boolean needsReset = false;
    int lastX = 0;
    int lastY = 0;

    int tapCount = 0;
    int clickCount = 0;

    Rect clipRect = null;

    /**
     * Last action seen, or -1 once a click has fired; ACTION_UP reads it to tell a tap from a
     * drag.
     */
    private int gestureState = -1;

    protected View.OnClickListener clickListener;

    int screenWidth, screenHeight;

    public DrawImageView(final Context context) {
        super(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        matrix = new Matrix();
    }

    public DrawImageView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap filtering and anti-aliasing keep the scaled and rotated bitmap smooth.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG));
        canvas.save();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        } else if (clipRect != null) {
            // With no bitmap, the resId image is drawn untransformed and centred on clipRect: a
            // 100x60 image in a rect centred at (200,150) lands at (150,120).
            Bitmap image = BitmapFactory.decodeResource(getResources(), this.resId);
            Rect bound = new Rect(0, 0, image.getWidth(), image.getHeight());
            canvas.drawBitmap(image, clipRect.centerX() - bound.centerX(), clipRect.centerY()
                    - bound.centerY(), null);
            if (!image.isRecycled()) {
                image.recycle();
            }
        }
        // Drawn after the content so the frame overlays it.
        drawFrame(canvas);
        canvas.restore();
    }

    /**
     * 绘制图片边框
     */
    private void drawFrame(Canvas canvas) {
        if (frameBitmap != null) {
            int frameWidth = frameBitmap.getWidth();
            int frameHeight = frameBitmap.getHeight();
            Matrix matrix = new Matrix();
            // Stretches the frame to the measured view size, e.g. a 100x50 frame in a 400x300 view
            // is scaled by 4 and 6.
            matrix.postScale((float) viewWidth / frameWidth,
                    (float) viewHeight / frameHeight);
            canvas.drawBitmap(frameBitmap, matrix, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside clipRect are consumed and dropped, so no drag or click starts there.
        if (clipRect != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (clipRect.contains(x, y)) {
            } else {
                return true;
            }
        }

        // Without a bitmap, every ACTION_DOWN counts as a click and nothing else is handled.
        if (bitmap == null) {
            if (clickListener != null
                    && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                clickListener.onClick(this);
            }
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                gestureState = MotionEvent.ACTION_DOWN;
                touchMode = 1;
                downX = event.getX();
                downY = event.getY();
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureState = MotionEvent.ACTION_POINTER_DOWN;
                touchMode = 2;
                // oldDist and oldRotation are the finger spacing and angle at the start of the
                // pinch; later moves are measured against them.
                oldDist = getFingerSpacing(event);
                oldRotation = getFingerRotation(event);
                savedMatrix.set(matrix);
                computeMidPoint(midPoint, event);
                break;
            case MotionEvent.ACTION_MOVE:
                gestureState = MotionEvent.ACTION_MOVE;
                if (touchMode == 2) {
                    tempMatrix.set(savedMatrix);
                    float rotate = getFingerRotation(event);
                    // getFingerRotation returns -10000 when the pointers cannot be read, and atan2
                    // in degrees stays within -180..180, so this skips rotation only on that
                    // failure.
                    if ((int) rotate >= -180) {
                        rotate = rotate - oldRotation;
                        tempMatrix.postRotate(rotate, midPoint.x, midPoint.y);
                    }

                    float dist = getFingerSpacing(event);
                    // A failed spacing read (-1) is replaced by oldDist, giving scale 1 for that
                    // move.
                    if (dist < 0) {
                        dist = oldDist;
                    }
                    float scale = dist / oldDist;
                    tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    // If the candidate is rejected, matrix keeps the last accepted transform, so
                    // the image stops at the limit instead of jumping.
                    needsReset = isOutOfRange();
                    if (!needsReset) {
                        matrix.set(tempMatrix);
                        invalidate();
                    }
                } else if (touchMode == 1) {
                    // One-finger drag: translation is the offset from the down point, applied to
                    // the transform saved at ACTION_DOWN.
                    tempMatrix.set(savedMatrix);
                    tempMatrix.postTranslate(event.getX() - downX,
                            event.getY() - downY);
                    needsReset = isOutOfRange();
                    if (!needsReset) {
                        matrix.set(tempMatrix);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                // An up right after a down, with no move in between, is a tap.
                if (gestureState == MotionEvent.ACTION_DOWN) {
                    gestureState = -1;
                    if (null != clickListener) {
                        clickListener.onClick(this);
                    }
                } else if (gestureState == MotionEvent.ACTION_MOVE) {
                    // After moves, the release still counts as a click if it lies under 5 px from
                    // the down point on both axes.
                    if ((Math.abs(event.getX() - downX) < 5.0f)
                            && (Math.abs(event.getY() - downY) < 5.0f)) {
                        gestureState = -1;
                        if (null != clickListener) {
                            clickListener.onClick(this);
                        }
                    }
                }
                touchMode = 0;
                break;
        }
        return true;
    }

    /**
     * Maps the four bitmap corners through tempMatrix using its affine entries (scaleX, skewX,
     * transX, skewY, scaleY, transY) and rejects transforms that make the image too small, too
     * large or push it out of the view's middle.
     */
    private boolean isOutOfRange() {
        float[] f = new float[9];
        tempMatrix.getValues(f);
        float topLeftX = 0 * f[0] + 0 * f[1] + f[2];
        float topLeftY = 0 * f[3] + 0 * f[4] + f[5];
        float topRightX = bitmap.getWidth() * f[0] + 0 * f[1] + f[2];
        float topRightY = bitmap.getWidth() * f[3] + 0 * f[4] + f[5];
        float bottomLeftX = 0 * f[0] + bitmap.getHeight() * f[1] + f[2];
        float bottomLeftY = 0 * f[3] + bitmap.getHeight() * f[4] + f[5];
        float bottomRightX = bitmap.getWidth() * f[0] + bitmap.getHeight()
                * f[1] + f[2];
        float bottomRightY = bitmap.getWidth() * f[3] + bitmap.getHeight()
                * f[4] + f[5];

        // d1 is the drawn length of the top edge, d2 that of the left edge.
        double d1 = Math.sqrt((topLeftX - topRightX) * (topLeftX - topRightX)
                + (topLeftY - topRightY) * (topLeftY - topRightY));
        double d2 = Math.sqrt((topLeftX - bottomLeftX) * (topLeftX - bottomLeftX)
                + (topLeftY - bottomLeftY) * (topLeftY - bottomLeftY));
        // Size test: with a 900x600 view, a bitmap drawn 250x150 is rejected (250 < 300 and 150 <
        // 200), and so is one drawn 2800x1900 (both over 3 times the view).
        if ((d1 < viewWidth / 3 && d2 < viewHeight / 3)
                || (d1 > viewWidth * 3 && d2 > viewHeight * 3)) {
            return true;
        }
        // Position test: rejects when all four corners sit left of a third of the width, right of
        // two thirds, above a third of the height or below two thirds, i.e. the image no longer
        // reaches into the middle band.
        return (topLeftX < viewWidth / 3 && topRightX < viewWidth / 3
                && bottomLeftX < viewWidth / 3 && bottomRightX < viewWidth / 3)
                || (topLeftX > viewWidth * 2 / 3 && topRightX > viewWidth * 2 / 3
                && bottomLeftX > viewWidth * 2 / 3 && bottomRightX > viewWidth * 2 / 3)
                || (topLeftY < viewHeight / 3 && topRightY < viewHeight / 3
                && bottomLeftY < viewHeight / 3 && bottomRightY < viewHeight / 3)
                || (topLeftY > viewHeight * 2 / 3 && topRightY > viewHeight * 2 / 3
                && bottomLeftY > viewHeight * 2 / 3 && bottomRightY > viewHeight * 2 / 3);
    }

    /**
     * Distance between pointers 0 and 1, or -1 if they cannot be read.
     */
    private float getFingerSpacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Pivot for rotate and scale, fixed at the midpoint of the two fingers when the second finger
     * goes down.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, or -10000 if the pointers cannot
     * be read.
     */
    private float getFingerRotation(MotionEvent event) {
        try {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -10000f;
    }

    public void setFrameImageView(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
        this.clickListener = l;
    }

}
