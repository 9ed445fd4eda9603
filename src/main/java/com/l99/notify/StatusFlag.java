/*
 * Tells whether the status given at construction equals zero; any other value, including -1, reads
 * false.
 */
package com.l99.notify;

public class StatusFlag {
    private int status = -1;

    public StatusFlag(int status) {
        this.status = status;
    }

    public boolean isZero() {
        return status == 0;
    }
}
