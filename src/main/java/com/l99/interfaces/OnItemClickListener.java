/*
 * Declares onItemClick, which receives the clicked View and its int position.
 */
package com.l99.interfaces;
import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
