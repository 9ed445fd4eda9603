/*
 * Declares one callback, onClick, which receives the clicked View.
 */
package com.l99.interfaces;
import android.view.View;

public interface ClickCallback {
    void onClick(View view);
}
