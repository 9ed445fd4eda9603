/*
 * Carries one timestamp as a public final long, fixed at construction.
 */
package com.l99.notify;

public class LongHolder {
    public final long timestamp;

    public LongHolder(final long timestamp) {
        this.timestamp = timestamp;
    }
}
