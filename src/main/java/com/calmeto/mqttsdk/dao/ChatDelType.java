/*
 * Holds one integer delete-type value; the protected field lets subclasses access it directly.
 */
package com.calmeto.mqttsdk.dao;

public class ChatDelType {

    protected int chatDeleteType;

    public int getChatDeleteType() {
        return chatDeleteType;
    }

    public void setChatDeleteType(int chatDeleteType) {
        this.chatDeleteType = chatDeleteType;
    }

}
