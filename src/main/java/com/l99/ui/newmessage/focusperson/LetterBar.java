/*
 * Draws a vertical strip of 27 index entries, # followed by A to Z, and reports which entry a
 * touch falls on. Layout sizes are read once, in a runnable posted at construction, and both
 * onDraw and dispatchSelection divide the content height into equal slots from them. Every touch
 * event is forwarded to the listener with the slot index, its letter and whether the finger was
 * lifted.
 */
package com.l99.ui.newmessage.focusperson;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.l99.bedchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * LetterBar
 * view component that provides functionality for quick
 * searching by letter entries
 *
 */
public class LetterBar extends View {

    /**
     * letters are statically computed *
     */
    private static final List<String> LETTERS;

    /**
     * Set once after the static list is filled, so it is 27.
     */
    private static int letterCount;

    static {
        LETTERS = new ArrayList<String>(27);
        LETTERS.add("#");

        for (int i = 0; i < 26; i += 1) {
            LETTERS.add(String.valueOf((char) ('A' + i)));
        }

        letterCount = LETTERS.size();
    }

    // for attribute text color, default parseColor("#4d4d4d")
    private int textColor = Color.parseColor("#4d4d4d");

    // for attribute size of text, default 20
    private float textSize = 20;

    // used to draw letters
    private TextPaint textPaint;

    /**
     * Height of one slot, computed as contentHeight divided by letterCount in integer arithmetic:
     * a content height of 550 gives 20, not about 20.4.
     */
    private float letterHeight;

    private float centerX;

    // view content paddings and size
    private int paddingLeft,
            paddingTop,
            paddingRight,
            paddingBottom;
    private int contentWidth;
    private int contentHeight;

    // on letter select listener
    private OnLetterSelectListener listener;

    public LetterBar(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public LetterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();

        // Only ACTION_UP reports a release; down, move and cancel all report isActionUp false.
        // Returning true keeps the rest of the gesture coming to this view.
        if (action == MotionEvent.ACTION_UP) {
            dispatchSelection(y, true);
        } else {
            dispatchSelection(y, false);
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < LETTERS.size(); i += 1) {
            // Each letter's baseline sits at the bottom of its slot, and the text is centred
            // horizontally.
            canvas.drawText(LETTERS.get(i), centerX, paddingTop + letterHeight * (i + 1), textPaint);
        }
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LetterBar, defStyle, 0);

        // Indexes 0 and 1 of the LetterBar styleable give color and size, and absent attributes
        // keep the defaults.
        textColor = a.getColor(0, textColor);

        textSize = a.getDimension(1, textSize);

        a.recycle();

        initPaint();

        // Posted so that sizes are read after the view has been laid out; until this runs, all of
        // them are zero.
        post(new Runnable() {
            @Override
            public void run() {
                paddingLeft = getPaddingLeft();
                paddingTop = getPaddingTop();
                paddingRight = getPaddingRight();
                paddingBottom = getPaddingBottom();

                contentWidth = getWidth() - paddingLeft - paddingRight;
                contentHeight = getHeight() - paddingTop - paddingBottom;

                centerX = paddingLeft + contentWidth / 2f;

                letterHeight = contentHeight / letterCount;
            }
        });
    }

    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    public void setOnLetterSelectListener(OnLetterSelectListener listener) {
        this.listener = listener;
    }

    private void dispatchSelection(float y, boolean isActionUp) {
        // Maps y to a slot: with paddingTop 10 and contentHeight 540, y 100 gives 90 / 540 * 27 =
        // 4.5, truncated to 4, which is D. Touches above or below the content clamp to # or Z.
        int selectedIndex = (int) ((y - paddingTop) / contentHeight * letterCount);

        if (selectedIndex < 0) {
            selectedIndex = 0;
        } else if (selectedIndex >= letterCount) {
            selectedIndex = letterCount - 1;
        }

        if (listener != null) {
            listener.onLetterSelected(selectedIndex, LETTERS.get(selectedIndex), isActionUp);
        }
    }

    public interface OnLetterSelectListener {

        void onLetterSelected(int index, String letter, boolean isActionUp);
    }
}
