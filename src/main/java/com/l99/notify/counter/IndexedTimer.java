package com.l99.notify.counter;

/**
 * Holds two ints and a timestamp; the timestamp is stored but has no getter.
 */
public class IndexedTimer {
    private int first;
    private int second;
    private long timestamp;

    public IndexedTimer(int first, int second, long timestamp) {
        this.first = first;
        this.second = second;
        this.timestamp = timestamp;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
