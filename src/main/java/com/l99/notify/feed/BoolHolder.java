/*
 * Carries one boolean, fixed at construction and read through getFlag.
 */
package com.l99.notify.feed;

/**
 * Boolean type
 */
public class BoolHolder {
    private boolean flag;

    public BoolHolder(final boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
