/*
 * API response whose data holds a list of Present objects and an int select_id, both exposed as
 * public fields.
 */
package com.l99.im_mqtt.chatlimit;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.Present;

import java.util.List;

public class BeanChatLimitList extends BaseResponse {
    public DataBean data;

    public static class DataBean {
        public List<Present> present_list;

        public int select_id;

    }
}
