/*
 * Declares one callback, onCycle, which receives an int count.
 */
package com.l99.interfaces;

public interface AnimationCallback {
    void onCycle(int count);
}
