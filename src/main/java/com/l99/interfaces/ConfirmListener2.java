/*
 * Declares one no-argument callback, confirmListener; DialogConfirmListener and OnConfirmListener
 * extend it.
 */
package com.l99.interfaces;

public interface ConfirmListener2 {
    void confirmListener();
}
