/*
 * Keeps a list of EmoticonFilter hooks, created on first add, that onTextChanged calls in the
 * order they were added, passing the changed span (start, lengthBefore, lengthAfter). It also has
 * a back-key hook that runs before the IME. Filters leave the list through equals-based removal in
 * removedEmoticonFilter.
 */
package com.l99.emoticonskeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.l99.emoticonskeyboard.interfaces.EmoticonFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that shows emoticon text as images: every change runs the added filters over the
 * changed text. Back key before the IME goes to the OnBackKeyClickListener.
 */
public class EmoticonsEditText extends EditText {

    private List<EmoticonFilter> mFilterList;

    public EmoticonsEditText(Context context) {
        this(context, null);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Final, so a subclass cannot skip the filter pass.
     */
    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The list stays null until the first addEmoticonFilter, and that includes any text change
        // fired while the superclass constructor sets initial text.
        if (mFilterList == null) {
            return;
        }
        // Each filter receives this view together with the changed range.
        for (EmoticonFilter emoticonFilter : mFilterList) {
            emoticonFilter.filter(this, text, start, lengthBefore, lengthAfter);
        }
    }

    public void addEmoticonFilter(EmoticonFilter emoticonFilter) {
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        }
        // Duplicates are not checked, so adding the same filter twice makes it run twice per
        // change.
        mFilterList.add(emoticonFilter);
    }

    public void removedEmoticonFilter(EmoticonFilter emoticonFilter) {
        // List.remove drops only the first equal entry, so a filter that was added twice needs two
        // calls.
        if (mFilterList != null && mFilterList.contains(emoticonFilter)) {
            mFilterList.remove(emoticonFilter);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The callback fires on ACTION_UP only, so one press gives one call. The event still goes
        // to super either way.
        if (onBackKeyClickListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            onBackKeyClickListener.onBackKeyClick();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }

    /**
     * Package-private; null means no back-key callback.
     */
    OnBackKeyClickListener onBackKeyClickListener;

    public void setOnBackKeyClickListener(OnBackKeyClickListener i) {
        onBackKeyClickListener = i;
    }
}
