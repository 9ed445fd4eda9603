/*
 * Reads a leave-group reply: the message type is the result code, with 1 meaning success. The
 * server text, group id and user id come from the first string, int and long parameters.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class ExitGroupChatResp implements Serializable {
    int code;
    String msg;
    int groupId;
    long userId;

    public ExitGroupChatResp(MessageProto.GeneralMsg generalMsg) {
        code = generalMsg.getType();
        msg = generalMsg.getStrParam1();
        groupId = generalMsg.getIntParam1();
        userId = generalMsg.getLongParam1();
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Known failure codes overwrite the stored server text with a fixed description, so after one
     * such call the original strParam1 is gone. Code 1 or an unlisted code returns the server text
     * as received.
     */
    public String getMsg() {
        if (code == 0) {
            msg = "参数错误";
        } else if (code == 2) {
            msg = "退出房间失败";
        } else if (code == 3) {
            msg = "系统错误";
        } else if (code == 4) {
            msg = "房间不存在";
        } else if (code == 9) {
            msg = "不在该房间中";
        } else if (code == 10) {
            msg = "房主不能退出房间";
        }
        return msg;
    }

    public long getUserId() {
        return userId;
    }
}
