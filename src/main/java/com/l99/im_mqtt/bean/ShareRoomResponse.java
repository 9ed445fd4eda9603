/*
 * Wraps the broadcast rule result. The constructor sets code and data, while msg stays null unless
 * it is assigned directly as a public field.
 */
package com.l99.im_mqtt.bean;

import java.io.Serializable;

/**
 广播规则接口：
 url：/api/chat/broadcast_rule
 method：以httpget发送；
 return：
 普通群消耗的橙币和床币。
 精贵群消耗橙币和床币，显示的小标识和免费广播次数
 level_up_status{false:没有建立，true：已经创建}
 是否创建精贵群的描述
 */
public class ShareRoomResponse implements Serializable {

    public int code;
    public String msg;
    public ShareRoomInfo data;
    public ShareRoomResponse(int code, ShareRoomInfo data) {
        this.code = code;
        this.data = data;
    }
}
