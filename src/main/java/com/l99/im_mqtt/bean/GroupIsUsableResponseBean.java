/*
 * Response telling whether a group chat room is open; data.chatroom carries open, a message, and
 * start and end strings.
 */
package com.l99.im_mqtt.bean;

public class GroupIsUsableResponseBean {
    /**
     * code : 1
     */

    public int code;
    public Data data;

    public class Data {

        /**
         * message : 房间已关闭
         * open : false
         */

        public ChatRoom chatroom;
    }


    public class ChatRoom {
        public String end;
        public String message;
        public boolean open;
        public String start;
    }
}
