/*
 * Carries one long timestamp, fixed at construction and returned by getTimestamp.
 */
package com.l99.notify.feed;

/**
 * Timestamp long
 */
public class TimestampHolder {
    private long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
