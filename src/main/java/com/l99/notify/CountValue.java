package com.l99.notify;

/**
 * Public final register step to show, fixed at construction; any int, including a negative one,
 * is accepted.
 */
public class CountValue {
    public final int step;

    public CountValue(int step) {
        this.step = step;
    }
}
