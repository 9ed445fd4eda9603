/*
 * Routes touches on a GL preview surface to a tap detector and a pinch detector, and forwards
 * single taps and each pinch step to an optional Listener. Each event goes to the tap detector
 * first. An event that detector reports as handled does not reach the pinch detector. Until
 * setListener is called, both callbacks return false, so the gestures count as unhandled.
 */
package com.l99.live.push;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The camera preview of the anchor's stream (a GLSurfaceView the streaming manager draws into).
 * Taps and pinches go to a Listener, which the recorder can use for focus and zoom.
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    /**
     * Each return value becomes the detector callback's result, so returning true marks that
     * gesture step as consumed.
     */
    public interface Listener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onZoomValueChanged(float factor);
    }

    private Listener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public CameraPreviewFrameView(Context context) {
        this(context, null);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onSingleTapUp(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the span ratio since the previous scale event, so a pinch
                // arrives as a series of relative factors near 1 (for example 1.05, then 1.04
                // while spreading the fingers), not as one total zoom.
                return listener != null && listener.onZoomValueChanged(detector.getScaleFactor());
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the tap detector does not report as handled goes on to the pinch detector, and
        // that detector's result becomes this view's result.
        if (!gestureDetector.onTouchEvent(event)) {
            return scaleDetector.onTouchEvent(event);
        }
        return true;
    }
}
