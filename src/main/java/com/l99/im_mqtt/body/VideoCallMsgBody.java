/*
 * Video call message payload with a public call_type int and a text message.
 */
package com.l99.im_mqtt.body;

public class VideoCallMsgBody extends MessageBody {

    public int call_type;
    public String message;
}
