package com.l99.notify.counter;

/**
 * Stores the feed, pm and wall counts as first, second and third, plus a timestamp, all fixed at
 * construction.
 */
public class TimedCounts {
    private int first;
    private int second;
    private int third;
    private long timestamp;

    public TimedCounts(int feedCount, int pmCount, final int wallCount,final long timestamp) {
        this.first = feedCount;
        this.second = pmCount;
        this.third = wallCount;
        this.timestamp = timestamp;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
