/*
 * Pairs a private int count with an enabled flag, both set at construction.
 */
package com.l99.chat.group;

public class FlaggedCount {
    private int count;
    private boolean enabled;

    public FlaggedCount(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }
}
