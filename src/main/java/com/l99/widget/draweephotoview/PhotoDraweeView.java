/*
 * Keeps its own zoom-and-pan Matrix and applies it to the whole canvas in onDraw, so the drawee
 * draws as usual and is then transformed. Pinch and double tap change the scale between 1 and 3,
 * and dragging moves the photo only while it is zoomed. Every change goes through checkBounds,
 * which centres the photo's mapped rectangle or pins it to the view edges. getDisplayRect fits the
 * image size given to update() inside the view and maps it through the matrix, and tap positions
 * are reported relative to that rectangle.
 */
package com.l99.widget.draweephotoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView whose photo can be zoomed (pinch, double tap) and moved when zoomed, in the
 * manner of PhotoDraweeView. update(width, height) gives the loaded image's size; a tap on the
 * photo goes to the OnPhotoTapListener with its place in the photo.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    public static final float MIN_SCALE = 1.0f;
    /**
     * Double tap cycles 1, then 1.75, then 3, then back to 1.
     */
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Stays -1 until update() is called; until then getDisplayRect treats the whole view as the
     * photo.
     */
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the product first, then turns it back into a factor. At scale 2.8 with
                // factor 1.2 the target is 3, not 3.36, so the applied factor is 3/2.8, about
                // 1.07.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                factor = target / getScale();
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // A tap at x 150 on a photo spanning 100 to 300 gives 0.25. Taps outside the
                    // photo give values below 0 or above 1.
                    float x = rect.width() > 0 ? (e.getX() - rect.left) / rect.width() : 0f;
                    float y = rect.height() > 0 ? (e.getY() - rect.top) / rect.height() : 0f;
                    mPhotoTapListener.onPhotoTap(PhotoDraweeView.this, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // From 1.0 the target is 1.75; from a pinched 2.0 it is 3; from 3 it is 1.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At the minimum scale the drag is not used here. When zoomed, the parent is asked
                // not to intercept, so the drag keeps moving the photo.
                if (getScale() > MIN_SCALE) {
                    // Scroll distances run against the finger's movement, hence the negation.
                    mMatrix.postTranslate(-dx, -dy);
                    checkBounds();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return mPhotoTapListener;
    }

    /** The loaded image's size; the zoom starts again from the whole image. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mImageWidth = imageInfoWidth;
        mImageHeight = imageInfoHeight;
        // Resetting returns to scale 1 with no offset.
        mMatrix.reset();
        invalidate();
    }

    public float getScale() {
        // Reads only the x scale. Every change here uses postScale with equal factors or
        // postTranslate, so x and y scales stay the same.
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, float focalX, float focalY) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // The factor is relative to the current scale: going from 1.75 to 3 posts a factor of
        // about 1.71 around the focal point.
        float factor = scale / getScale();
        mMatrix.postScale(factor, factor, focalX, focalY);
        checkBounds();
    }

    /** Where the photo is drawn in the view, zoom and move included. */
    public RectF getDisplayRect() {
        float vw = getWidth();
        float vh = getHeight();
        if (mImageWidth > 0 && mImageHeight > 0 && vw > 0 && vh > 0) {
            // Fit-centre: a 1000×500 image in a 500×500 view fits at 0.5, giving 500×250 with its
            // top at 125, before the matrix is applied.
            float fit = Math.min(vw / mImageWidth, vh / mImageHeight);
            float w = mImageWidth * fit;
            float h = mImageHeight * fit;
            mDisplayRect.set((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
        } else {
            mDisplayRect.set(0, 0, vw, vh);
        }
        // Reuses one RectF, so each call overwrites the rectangle returned earlier.
        mMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** Keeps the zoomed photo covering the view where it can, and centred where it is smaller. */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        float dx = 0, dy = 0;
        // In a view 500 wide, a photo mapped from 40 to 440 (width 400) gets dx = 50 - 40 = 10,
        // which centres it. A wider photo whose left edge is at 30 is shifted by -30, so no gap
        // shows.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, because the scale detector's result is combined with |=
        // and not short-circuited.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around the concat limits the matrix to the drawee's own drawing.
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
