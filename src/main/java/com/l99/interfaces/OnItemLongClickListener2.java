/*
 * Declares onItemLongClick, which receives the pressed View and its int position.
 */
package com.l99.interfaces;
import android.view.View;

public interface OnItemLongClickListener2 {
    void onItemLongClick(View view, int position);
}
