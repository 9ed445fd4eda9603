/*
 * Declares one no-argument callback, onConfirm, returning nothing.
 */
package com.l99.interfaces;

public interface ConfirmListener {
    void onConfirm();
}
