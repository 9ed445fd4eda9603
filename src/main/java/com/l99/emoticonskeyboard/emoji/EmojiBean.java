package com.l99.emoticonskeyboard.emoji;

/** One emoji: its drawable and its text (the emoji's characters). */
public class EmojiBean {
    public int icon;
    public String emoji;

    public EmojiBean(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    public EmojiBean(int icon, int codePoint) {
        this(icon, new String(Character.toChars(codePoint)));
    }
}
