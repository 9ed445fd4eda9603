/*
 * Gson shape of a gift message, wrapping the one Present that was sent.
 */
package com.l99.im_mqtt.body;

import com.l99.api.nyx.data.Present;

/**
 * Gift body: the present that was sent.
 */
public class GiftMessageBody extends MessageBody {
    /**
     * May be null after parsing a body that has no present key.
     */
    private Present present;

    public GiftMessageBody(Present present) {
        this.present = present;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }
}
