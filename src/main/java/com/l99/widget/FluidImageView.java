/*
 * Draws an ImageView's content scaled and rotated by values read from XML attributes or set later.
 * onDraw applies the scale and rotation to the canvas before the normal image drawing, each around
 * its own pivot. onSizeChanged resets all four pivots to the view centre, which replaces pivot
 * values set earlier from XML or through the setters.
 */
package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.l99.R;

public class FluidImageView extends ImageView {

    protected float rotate;
    protected float rotatePx;
    protected float rotatePy;

    protected float scaleFactorX;
    protected float scaleFactorY;
    protected float scalePx;
    protected float scalePy;

    public FluidImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FluidImageView, 0, 0);

        float f = a.getFloat(R.styleable.FluidImageView_rotate, 0);
        // A rotation outside -360 to 360 is dropped, and the field stays at 0.
        if (f >= -360 && f <= 360) {
            setRotate(f);
        }
        // These pivot values hold only until the first size change moves the pivots to the centre.
        setRotate_Px(a.getFloat(R.styleable.FluidImageView_rotate_px, 1));
        setRotate_Py(a.getFloat(R.styleable.FluidImageView_rotate_py, 1));

        // Scale factors default to 1, which leaves the image at its size.
        setScale_X(a.getFloat(R.styleable.FluidImageView_scale_x, 1));
        setScale_Y(a.getFloat(R.styleable.FluidImageView_scale_y, 1));
        setScale_Px(a.getFloat(R.styleable.FluidImageView_scale_px, 1));
        setScale_Py(a.getFloat(R.styleable.FluidImageView_scale_py, 1));
        a.recycle();
    }

    public FluidImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 200 by 100 view puts both pivots at (100, 50).
        rotatePx = (float) w / 2.0f;
        rotatePy = (float) h / 2.0f;

        scalePx = rotatePx;
        scalePy = rotatePy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas transforms compose, so the image is first rotated about its pivot and the result
        // is then scaled about the scale pivot.
        canvas.scale(scaleFactorX, scaleFactorY, scalePx, scalePy);
        canvas.rotate(rotate, rotatePx, rotatePy);

        super.onDraw(canvas);
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
    
    /**
     * Returns the draw factor from this class, not the View scale property set by setScaleX.
     */
    @Override
    public float getScaleX() {
    	return this.scaleFactorX;
    } 

    /**
     * The setters only store values, and a change appears at the next draw.
     */
    public void setScale_X(float scaleX) {
        this.scaleFactorX = scaleX;
    }
    
    @Override
    public float getScaleY() {
    	return this.scaleFactorY;
    } 

    public void setScale_Y(float scaleY) {
        this.scaleFactorY = scaleY;
    }
    
    public float getRotatePx() {
        return rotatePx;
    }

    public void setRotate_Px(float rotatePx) {
        this.rotatePx = rotatePx;
    }
    
    public float getRotatePy() {
        return rotatePy;
    }

    public void setRotate_Py(float rotatePy) {
        this.rotatePy = rotatePy;
    }
    
    public float getScalePx() {
    	return this.scalePx;
    }

    public void setScale_Px(float scalePx) {
        this.scalePx = scalePx;
    }
    
    public float getScalePy() {
    	return this.scalePy;
    }

    public void setScale_Py(float scalePy) {
        this.scalePy = scalePy;
    }
}
