package com.l99.interfaces;
import android.view.View;

public interface AdminClickListener {
    void onItemClick(View view, int position);

    /** A button inside the item (follow, set admin ...); the item click stays apart. */
    default void onItemChildClick(View view, int position) {
    }
}
