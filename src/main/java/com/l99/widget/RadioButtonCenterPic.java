/*
 * Draws a RadioButton with its content shifted right so the left compound drawable and its text
 * sit nearer the centre; only onDraw differs from the base class.
 */
package com.l99.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

@SuppressLint("AppCompatCustomView")
public class RadioButtonCenterPic extends RadioButton {

    public RadioButtonCenterPic(Context context) {
        super(context);
    }


    public RadioButtonCenterPic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public RadioButtonCenterPic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left drawable.
        // Without one, no shift is applied.
        Drawable[] drawableList = getCompoundDrawables();
        Drawable drawableTop = null;
        float textWidth = 0;

        if (null != drawableList) {
            drawableTop = drawableList[0];
            if (drawableTop != null) {
                textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableTop.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // The shift is a quarter of the free width and happens before super.onDraw, so
                // drawable and text move together. Example: width 200, text 60, drawable 40,
                // padding 10 gives body 110 and a shift of 22.5 px.
                canvas.translate((getWidth() - bodyWidth) / 4, 0);
            }
        }

        super.onDraw(canvas);


    }
}
