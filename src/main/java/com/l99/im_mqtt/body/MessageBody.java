package com.l99.im_mqtt.body;

/**
 * Base of the chat message bodies. Each subclass is the Gson shape of one message type's body.
 */
public class MessageBody {
}
