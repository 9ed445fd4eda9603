/*
 * Shows a number as a row of DigitView children that share one decoded bitmap, with the slot count
 * and image taken from XML attributes. Children are indexed so that index 0 is the rightmost
 * place. Both setDigital overloads walk from the highest place down, writing each digit and hiding
 * unused leading slots. The double form keeps indices 0 to 3 for two decimals, the point and the
 * units digit.
 */
package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.l99.R;

import java.math.BigDecimal;

public class DigitalView extends LinearLayout {
    /**
     * Number of digit slots. The double form writes indices 0 to 3, so it needs at least four, and
     * a value with more places than this has no slot to go to.
     */
    private int bitCount;
    private DigitView[] digits;

    public DigitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DigitalView);
        int bit = a.getInt(R.styleable.DigitalView_bit, 13);
        int img = a.getResourceId(R.styleable.DigitalView_digitalImg, R.drawable.number_money);
        a.recycle();
        initDigits(context, img, bit);
    }

    public int getDigitalBit() {
        return bitCount;
    }

    private void initDigits(Context context, int img, int bit) {
        Bitmap digitRes = BitmapFactory.decodeResource(context.getResources(), img);
        // Each row is one eleventh of the bitmap height, matching the eleven values 0 to 10 passed
        // to setDigit here.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, digitRes.getHeight() / 11);
        bitCount = bit;
        digits = new DigitView[bitCount];
        for (int i = 0; i < bitCount; i++) {
            // Filling the array from its end while adding views left to right makes digits[0] the
            // rightmost child.
            digits[bitCount - 1 - i] = new DigitView(context, digitRes);
            addView(digits[bitCount - 1 - i], i, lp);
        }
        setDigital(0D);
    }

    public void setDigital(long digital) {
        // For 0, log10 gives negative infinity, so max(0, ...) still keeps the units slot.
        // Example: 305 gives 2, and the loop writes 3 and then 0, leaving 5 for digits[0].
        int upperIndex = Math.max(0, (int) (Math.log10(digital)));//上界，最高位的序号
        for (int i = bitCount - 1; i > upperIndex; i--) {
            digits[i].setVisibility(GONE);
        }
        for (int i = upperIndex; i > 0; i--) {
            long power = (long) Math.pow(10, i);
            int current = (int) (digital / power);
            digital = digital % power;
            digits[i].setVisibility(VISIBLE);
            digits[i].setDigit(current);
        }
        digits[0].setVisibility(VISIBLE);
        digits[0].setDigit((int) (digital % 10));
    }

    public void setDigital(double digital) {
        long tempDigit;
        tempDigit = (long) (digital);
        int upperIndex = Math.max(0, (int) (Math.log10(tempDigit)));//上界，最高位的序号
        for (int i = bitCount - 1; i > upperIndex + 3; i--) {
            digits[i].setVisibility(GONE);
        }
        for (int i = upperIndex + 3; i >= 4; i--) {
            long power = (long) Math.pow(10, i - 3);
            int current = (int) (tempDigit / power);
            tempDigit = tempDigit % power;
            digits[i].setVisibility(VISIBLE);
            digits[i].setDigit(current);
        }
        //个位
        digits[3].setVisibility(VISIBLE);
        digits[3].setDigit((int) (tempDigit % 10));
        //小数点
        digits[2].setVisibility(VISIBLE);
        digits[2].setDigit(10);
        //小数位
        tempDigit = BigDecimal.valueOf(digital).movePointRight(2).longValue() % 100;
        for (int i = 1; i >= 0; i--) {
            long power = (int) Math.pow(10, i);
            int current = (int) (tempDigit / power);
            tempDigit = (int) (tempDigit % power);
            digits[i].setVisibility(VISIBLE);
            digits[i].setDigit(current);
        }
    }
}
