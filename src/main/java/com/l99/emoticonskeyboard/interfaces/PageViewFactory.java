package com.l99.emoticonskeyboard.interfaces;

import android.view.View;
import android.view.ViewGroup;

/** Builds the view of one page of a page set. */
public interface PageViewFactory<T> {
    View instantiateItem(ViewGroup container, int position, T pageEntity);
}
