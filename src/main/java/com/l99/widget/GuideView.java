package com.l99.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * A one-time guide over a screen: a dark cover with a clear square (or circle) around the thing
 * it explains, and a guide picture placed by an offset from that spot.
 */
public class GuideView extends View {

    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int highlightX;
    private int highlightY;
    private int side;
    private boolean circle;
    private Bitmap guideImage;
    private int offsetX;
    private int offsetY;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        coverPaint.setColor(0xAA000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** The spot to keep clear: its centre, its size, and whether it is round. */
    public void setHighlight(int x, int y, int side, boolean circle) {
        this.highlightX = x;
        this.highlightY = y;
        this.side = side;
        this.circle = circle;
        invalidate();
    }

    public void setGuideImage(int resId) {
        guideImage = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setGuideImageOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), coverPaint);
        if (side > 0) {
            if (circle) {
                canvas.drawCircle(highlightX, highlightY, side / 2f, clearPaint);
            } else {
                canvas.drawRect(highlightX - side / 2f, highlightY - side / 2f, highlightX + side / 2f, highlightY + side / 2f, clearPaint);
            }
        }
        if (guideImage != null) {
            canvas.drawBitmap(guideImage, highlightX + offsetX, highlightY + offsetY, null);
        }
    }
}
