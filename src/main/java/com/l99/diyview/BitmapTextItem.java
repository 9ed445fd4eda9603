/*
 * Holds a bitmap placed at a fixed point, plus plain and styled text that can be replaced later.
 */
package com.l99.diyview;

import android.graphics.Bitmap;
import android.text.SpannableString;

import com.l99.DoveboxApp;

/**
 * 图片文本存储实体类
 */
public class BitmapTextItem {

    private float x;
    private float y;
    private Bitmap bitmap;
    private String text;
    private SpannableString spannableText;

    public BitmapTextItem(Bitmap bitmap, float x, float y)
    {
        text = "";
        spannableText = new SpannableString("");
        this.bitmap = bitmap;
        this.x = x;
        // y is stored relative to the area below the status bar, so y=300 with a status bar height
        // of 60 is kept as 240.
        this.y = y - DoveboxApp.statusBarHeight;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setText(String s) {
        text = s;
    }

    public String getText() {
        return text;
    }

    public void setSpannableText(SpannableString spannablestring)
    {
        spannableText = spannablestring;
    }

    public SpannableString getSpannableText()
    {
        return spannableText;
    }
}
