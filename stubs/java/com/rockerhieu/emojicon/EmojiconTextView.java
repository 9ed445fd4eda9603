// Stand-in for rockerhieu emojicon's EmojiconTextView (not served on Maven Central): a TextView that shows
// emoji in its text; the platform's emoji font draws them, as the library does with useSystemDefault.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    private int mEmojiconSize;
    private boolean mUseSystemDefault = true;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        mUseSystemDefault = useSystemDefault;
    }
}
