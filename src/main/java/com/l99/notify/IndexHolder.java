package com.l99.notify;

/**
 * Carries one int index, fixed at construction; the range is not checked.
 */
public class IndexHolder {
    private int index;

    public int getIndex() {
        return index;
    }

    public IndexHolder(final int index) {
        this.index = index;
    }
}
