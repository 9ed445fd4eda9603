/*
 * Broadcast rule data. common_price and top_price are BroadcastPrice entries reachable only
 * through getters, while level_up_status, level_desc and alert_desc are public fields read
 * directly.
 */
package com.l99.im_mqtt.bean;

import java.io.Serializable;

public class ShareRoomInfo implements Serializable {
    /**
     * level_up_status : false
     * level_desc : 您已经是一个普通用户，要发送信息，每次需要1橙币。
     * alert_desc : 普通广播消耗10床币，建议进入精贵群，个性加冕，显示更靓丽，更可消耗500床币，免费广播6次；
     */

    private BroadcastPrice common_price;
    private BroadcastPrice top_price;

    public BroadcastPrice getCommon_price() {
        return common_price;
    }

    public BroadcastPrice getTop_price() {
        return top_price;
    }

    public boolean   level_up_status;
    public String    level_desc;
    public String    alert_desc;

}
