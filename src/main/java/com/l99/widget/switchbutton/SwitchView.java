/*
 * Draws an on/off switch itself and flips it on each click, since the constructor makes it its own
 * click listener. Every change goes through the private setChecked, which skips no-op changes,
 * calls the listener's before hook with the old state, stores the new state and redraws, then
 * calls the after hook with the new state and whether a click caused it.
 */
package com.l99.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn on/off switch (a track with a round thumb); a tap flips it and tells the listener
 * before and after, and whether the change came from the user.
 */
public class SwitchView extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Changes made from code are reported as not made by the user.
        setChecked(checked, false);
    }

    private void setChecked(boolean checked, boolean byUser) {
        // Setting the same state again notifies nobody.
        if (this.checked == checked) {
            return;
        }
        if (listener != null) {
            listener.onBeforeCheckedChanged(this.checked);
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(checked, byUser);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Defaults to 52 × 30 dp, which resolveSize keeps unless the parent's spec is exact or
        // smaller.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        // The track is at most 1.75 times as wide as it is tall, drawn from the left edge with
        // fully rounded ends.
        float w = Math.min(getWidth(), h * 1.75f);
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF4CD964 : 0xFFE5E5E5);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The white thumb sits just inside the track: at a height of 60 px, r = 30 - 4 = 26,
        // centred at x 30 when off and at 75 when on with a 105 px track.
        float r = h / 2 - h / 15;
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }

    public interface OnCheckedChangeListener {
        /** Told just before the switch flips; checkedBefore is the state it leaves. */
        void onBeforeCheckedChanged(boolean checkedBefore);

        void onCheckedChanged(boolean checked, boolean isByUser);
    }
}
