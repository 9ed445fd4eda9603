/*
 * An emoticon-capable editor whose paste action does nothing when there is no clipboard service or
 * the clipboard holds no text.
 */
package com.l99.im_mqtt.widgetui;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import com.l99.emoticonskeyboard.widget.EmoticonsEditText;

public class PasteEditText extends EmoticonsEditText {
    private Context context;

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PasteEditText(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
            // Returning false reports the paste as not handled, so nothing is inserted. Every
            // other menu item goes straight to the superclass.
            if (clipboard == null || !clipboard.hasText()) {
                return false;
            }
        }

        return super.onTextContextMenuItem(id);
    }


}
