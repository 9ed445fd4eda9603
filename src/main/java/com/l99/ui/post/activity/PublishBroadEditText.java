package com.l99.ui.post.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;

/**
 * The broadcast editor. The caret is kept out of the "@name" tags of the current map, so a tag
 * can only be removed as a whole (PublishBroadcastActivity's AtTextWatcher drops the rest of a tag
 * whose last character is erased).
 */
public class PublishBroadEditText extends EditText {

    private HashMap<Long, String> currentMap;

    public PublishBroadEditText(Context context) {
        super(context);
    }

    public PublishBroadEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishBroadEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentMap(HashMap<Long, String> currentMap) {
        this.currentMap = currentMap;
    }

    /** A caret placed inside a tag moves to the tag's end. */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (currentMap == null || currentMap.isEmpty() || selStart != selEnd) return;
        String body = getText().toString();
        for (String tag : currentMap.values()) {
            if (TextUtils.isEmpty(tag)) continue;
            for (int from = body.indexOf(tag); from != -1; from = body.indexOf(tag, from + tag.length())) {
                int end = from + tag.length();
                if (selStart > from && selStart < end) {
                    setSelection(end);
                    return;
                }
            }
        }
    }
}
