package com.l99.notify;

/**
 * Carries one View visibility, fixed at construction; the range is not checked.
 */
public class IndexHolder {
    private int visibility;

    public int getVisibility() {
        return visibility;
    }

    public IndexHolder(final int visibility) {
        this.visibility = visibility;
    }
}
