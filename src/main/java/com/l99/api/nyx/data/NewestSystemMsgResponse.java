/*
 * Response with the newest system message as one string.
 */
package com.l99.api.nyx.data;

/**
 * 系统消息的返回
 */
public class NewestSystemMsgResponse extends BaseResponse {

    public SystemData data;

    public class SystemData {
        public String system;
    }
}
