/*
 * Declares one no-argument callback, onCancel, returning nothing.
 */
package com.l99.interfaces;

public interface CancelListener {
    void onCancel();
}
