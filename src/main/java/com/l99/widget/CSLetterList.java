/*
 * Vertical A to Z index bar. onDraw splits the height into 26 equal slots, and touches map the y
 * position to a slot. While a finger moves across letters, the listener hears each new letter and
 * an optional TextView shows it. Lifting the finger clears the highlight and hides that TextView.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.l99.image2.CommonUtils;

public class CSLetterList extends View {

    private LetterChangedListener listener;
    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;
    public static char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z' };
    private TextView textView;

    public CSLetterList(Context context) {
        super(context);
    }

    public CSLetterList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSLetterList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.textView = mTextDialog;
    }

    private Paint paint = new Paint();

    /**
     * Example: a height of 520 gives 20 px slots, so C (i = 2) has its baseline at 60, the bottom
     * of its slot.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应Height的高
        int width = getWidth(); // 获取对应Width的宽
        int singleHeight = height / LETTERS.length;// 获取每个字母的高度
        for (int i = 0; i < LETTERS.length; i++) {
            // The paint is reset at the end of each pass, so color, typeface and size are set
            // again for every letter.
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(CommonUtils.dp2px(super.getContext(), 15));
            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(Character.toString(LETTERS[i])) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(Character.toString(LETTERS[i]), xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

    /**
     * Handles the whole gesture itself and always returns true, so it keeps receiving the moves
     * that follow the down.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = selectedIndex;
        final LetterChangedListener listener = this.listener;
        // Example: y = 130 in a 520 px bar gives 130/520*26 = 6.5, truncated to 6, letter G. A y
        // at or beyond the bottom gives 26 or more and is ignored.
        final int touchedIndex = (int)(y / getHeight() * LETTERS.length);// 点击y坐标所占总高度的比例*LETTERS数组的长度就等于点击的字母下标.

        switch (action) {
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                invalidate();
                if (textView != null) textView.setVisibility(View.GONE);
                break;
            default:
                // Fires only when the finger reaches a different letter, so dragging within one
                // slot does not repeat the callback.
                if (oldChoose != touchedIndex && touchedIndex >= 0 && touchedIndex < LETTERS.length) {
                    if (listener != null) listener.onLetterChanged(LETTERS[touchedIndex]);

                    if (textView != null) {
                        textView.setText("" + LETTERS[touchedIndex]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    selectedIndex = touchedIndex;
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(LetterChangedListener listener) {
        this.listener = listener;
    }

    public interface LetterChangedListener {
        public void onLetterChanged(char s);
    }
}
