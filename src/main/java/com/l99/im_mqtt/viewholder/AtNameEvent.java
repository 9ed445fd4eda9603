/*
 * Immutable event object carrying one name string, fixed at construction.
 */
package com.l99.im_mqtt.viewholder;

public class AtNameEvent {
    private final String mName;

    public AtNameEvent(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
