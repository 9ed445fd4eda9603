/*
 * Immutable wrapper that holds one long value, fixed at construction.
 */
package com.l99.live;

public class LongHolder {
    private final long value;

    public LongHolder(long id) {
        this.value = id;
    }

    public long getValue() {
        return value;
    }
}
