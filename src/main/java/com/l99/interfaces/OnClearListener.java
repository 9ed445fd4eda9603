/*
 * Declares one no-argument callback, onClear, returning nothing.
 */
package com.l99.interfaces;

public interface OnClearListener {
    void onClear();
}
