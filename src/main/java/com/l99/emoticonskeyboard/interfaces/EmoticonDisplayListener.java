package com.l99.emoticonskeyboard.interfaces;

import android.view.ViewGroup;

import com.l99.emoticonskeyboard.adpater.EmoticonsAdapter;

/** Binds one emoticon cell (or the delete cell) of a page. */
public interface EmoticonDisplayListener<T> {
    void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, T t, boolean isDelBtn);
}
