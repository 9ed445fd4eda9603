package com.l99.im_mqtt.body;

/**
 * Plain text body: the raw message string is kept as the content.
 */
public class TextMessageBody extends MessageBody {
    private String messageContent = "";

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
