package com.l99.emoticonskeyboard.listener;

/** The same listener as interfaces.EmoticonClickListener, under the name OnlyEmojiBoard uses. */
public interface EmoticonClickListener extends com.l99.emoticonskeyboard.interfaces.EmoticonClickListener<Object> {
}
