package com.l99.notify.counter;

/**
 * Pairs a label with a time; the time is final and nothing reassigns the label.
 */
public class NamedTimestamp {
    private String label;
    private final long time;

    public NamedTimestamp(String label, long time) {
        this.label = label;
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }
}
