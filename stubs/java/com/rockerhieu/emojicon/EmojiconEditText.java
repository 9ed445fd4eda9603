// Stand-in for rockerhieu emojicon's EmojiconEditText (not served on Maven Central): an EditText that takes
// emoji in its text; the platform's emoji font draws them, as the library does with useSystemDefault.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    private int mEmojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
    }
}
