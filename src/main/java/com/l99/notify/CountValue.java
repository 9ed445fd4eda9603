package com.l99.notify;

/**
 * Public final limit, fixed at construction; any int, including a negative one, is accepted.
 */
public class CountValue {
    public final int limit;

    public CountValue(int limit) {
        this.limit = limit;
    }
}
