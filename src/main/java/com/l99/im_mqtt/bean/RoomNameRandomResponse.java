/*
 * Wraps code and data.roomName; both levels are Serializable so the response can be passed along
 * as a whole.
 */
package com.l99.im_mqtt.bean;

import java.io.Serializable;

/**
 * 群聊建群 ，群聊名称随机返回一个
 */
public class RoomNameRandomResponse implements Serializable {

    /**
     * code : 1
     * data : {"roomName":"宝贝加油天天向上"}
     */

    public int code;
    public Data data;

    public class Data implements Serializable {
        /**
         * roomName : 宝贝加油天天向上
         */

        public String roomName;
    }
}
