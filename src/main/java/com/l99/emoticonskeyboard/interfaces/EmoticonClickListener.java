package com.l99.emoticonskeyboard.interfaces;

/** Click on an emoticon cell; isDelBtn is true for the delete cell (o is then null). */
public interface EmoticonClickListener<T> {
    void onEmoticonClick(T o, int actionType, boolean isDelBtn);
}
