/*
 * Reads a group dissolution reply whose message type is the result code. Success is 1 here, while
 * the team reply classes treat 0 as success. getMsg returns the server's strParam1 unchanged, and
 * getErrorMsg maps codes 0, 3, 4 and 5 to fixed texts.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class DestroyGroupResp implements Serializable {
    int code;
    String msg;
    int groupId;

    public DestroyGroupResp(MessageProto.GeneralMsg generalMsg) {
        code = generalMsg.getType();
        groupId = generalMsg.getIntParam1();
        msg = generalMsg.getStrParam1();
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        // Success code 1 and any unlisted code leave the result null.
        String errorMsg = null;
        if (code == 0) {
            errorMsg = "参数错误";
        } else if (code == 3) {
            errorMsg = "系统错误";
        } else if (code == 4) {
            errorMsg = "房间不存在";
        } else if (code == 5) {
            errorMsg = "没有权限";
        }
        return errorMsg;
    }

}
