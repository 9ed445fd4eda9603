package com.l99.notify.counter;

/**
 * Stores a flag, the broadcast count as first and the version as second, plus a timestamp, all
 * fixed at construction.
 */
public class FlaggedTimer {
    private boolean enabled;
    private int first;
    private int second;
    private long timestamp;

    public FlaggedTimer(boolean flag, int broadcastCount,int version, long timestamp) {
        this.enabled = flag;
        this.first = broadcastCount;
        this.second = version;
        this.timestamp = timestamp;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
