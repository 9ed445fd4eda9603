/*
 * Holds a call response whose data has two channel key strings, form_channel_key and
 * to_channel_key.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

public class CallInfo extends BaseResponse {
    public class CallKey {
        public String form_channel_key;
        public String to_channel_key;
    }

    public CallKey data;
}
