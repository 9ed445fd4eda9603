/*
 * Event that wraps a single ChatMsg, given at construction and returned by getMsg.
 */
package com.l99.im_mqtt.event;

import com.calmeto.mqttsdk.dao.ChatMsg;

public class MqChattingListRefreshEvent {
    private ChatMsg ext ;

    public ChatMsg getMsg() {
        return ext;
    }

    public MqChattingListRefreshEvent (ChatMsg ext) {
        this.ext = ext;
    }
}
