/*
 * Declares one callback, onIntResult, which receives a single int value.
 */
package com.l99.interfaces;

public interface IntCallback {
    void onIntResult(int value);
}
