/*
 * Declares one method, getMask, which returns an int.
 */
package com.l99.interfaces;

public interface NotifyFlag {
    int getMask();
}
