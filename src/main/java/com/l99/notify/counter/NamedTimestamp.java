package com.l99.notify.counter;

/**
 * Pairs a label with a message id; the id is final and nothing reassigns the label.
 */
public class NamedTimestamp {
    private String label;
    private final long msgId;

    public NamedTimestamp(String label, long msgId) {
        this.label = label;
        this.msgId = msgId;
    }

    public String getLabel() {
        return label;
    }

    public long getMsgId() {
        return msgId;
    }
}
