/*
 * Wraps a single int value given at construction, read back through getValue.
 */
package com.l99.notify;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
