/*
 * Lists the built-in emoji as EmojiBean pairs of a drawable resource and the Unicode code point it
 * draws; R is the app's generated resource class.
 */
package com.l99.emoticonskeyboard.emoji;

import com.l99.bedchat.R;

/**
 * The built-in emoji page. Each drawable is named emoji_0x + the emoji's code point in hex, the
 * name EmojiDisplay looks up when it draws typed emoji.
 */
public class DefEmoticons {

    /**
     * Every code point here is above 0xFFFF, so EmojiBean turns each into a two-char surrogate
     * pair. Each drawable's name must match its code point in lowercase hex, since EmojiDisplay
     * finds drawables by building that name.
     */
    public static final EmojiBean[] sEmojiArray = {
            new EmojiBean(R.drawable.emoji_0x1f604, 0x1f604),
            new EmojiBean(R.drawable.emoji_0x1f603, 0x1f603),
            new EmojiBean(R.drawable.emoji_0x1f600, 0x1f600),
            new EmojiBean(R.drawable.emoji_0x1f60a, 0x1f60a),
            new EmojiBean(R.drawable.emoji_0x1f609, 0x1f609),
            new EmojiBean(R.drawable.emoji_0x1f60d, 0x1f60d),
            new EmojiBean(R.drawable.emoji_0x1f618, 0x1f618),
            new EmojiBean(R.drawable.emoji_0x1f61a, 0x1f61a),
            new EmojiBean(R.drawable.emoji_0x1f61c, 0x1f61c),
            new EmojiBean(R.drawable.emoji_0x1f61d, 0x1f61d),
            new EmojiBean(R.drawable.emoji_0x1f633, 0x1f633),
            new EmojiBean(R.drawable.emoji_0x1f601, 0x1f601),
            new EmojiBean(R.drawable.emoji_0x1f614, 0x1f614),
            new EmojiBean(R.drawable.emoji_0x1f60c, 0x1f60c),
            new EmojiBean(R.drawable.emoji_0x1f612, 0x1f612),
            new EmojiBean(R.drawable.emoji_0x1f61e, 0x1f61e),
            new EmojiBean(R.drawable.emoji_0x1f623, 0x1f623),
            new EmojiBean(R.drawable.emoji_0x1f622, 0x1f622),
            new EmojiBean(R.drawable.emoji_0x1f602, 0x1f602),
            new EmojiBean(R.drawable.emoji_0x1f62d, 0x1f62d),
    };
}
