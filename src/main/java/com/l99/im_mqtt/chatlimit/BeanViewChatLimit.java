/*
 * Response read by ChatLimitHelper. It holds a Present plus flags for chat permission, following,
 * vip day and gag.
 */
package com.l99.im_mqtt.chatlimit;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.Present;

public class BeanViewChatLimit extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public Present present;
        public boolean can_chat;
        public int follow_flag;
        public boolean vip_day_flag;
        public boolean gag_flag;
    }
}
