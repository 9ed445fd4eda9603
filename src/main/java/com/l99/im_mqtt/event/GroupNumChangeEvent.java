/*
 * Immutable event carrying one int type code set at construction.
 */
package com.l99.im_mqtt.event;

public class GroupNumChangeEvent {

    private final int type;

    public GroupNumChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
