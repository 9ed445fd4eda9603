/*
 * Declares two no-argument callbacks, onConfirmClick and onCancelClick.
 */
package com.l99.interfaces;

public interface DialogClickListener {
    void onConfirmClick();

    void onCancelClick();
}
