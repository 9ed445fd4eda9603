/*
 * Base for text filters, with helpers that look up a drawable resource of the app's own package by
 * name.
 */
package com.l99.emoticonskeyboard.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

/**
 * Turns emoticon text typed into an EmoticonsEditText into image spans.
 */
public abstract class EmoticonFilter {

    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    public static Drawable getDrawableFromName(Context context, String name) {
        int resId = getResIdFromName(context, name);
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }

    public static int getResIdFromName(Context context, String name) {
        if (name == null) {
            return 0;
        }
        // getIdentifier returns 0 for an unknown name, which getDrawableFromName turns into null.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
