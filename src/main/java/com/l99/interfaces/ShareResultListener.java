/*
 * Declares one callback, onResult, which receives an int status.
 */
package com.l99.interfaces;

public interface ShareResultListener {
    void onResult(int status);
}
