/*
 * Wraps the reply to a group settings update, taken from a GeneralMsg. The message type is the
 * result code, the first int parameter is the group id and the first string parameter is the
 * server text. getMsg substitutes fixed Chinese messages for known failures.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class UpdateGroupSettingsResp implements Serializable {
    int code;
    int groupId;
    String msg;

    public UpdateGroupSettingsResp(MessageProto.GeneralMsg generalMsg) {
        this.code = generalMsg.getType();
        this.groupId = generalMsg.getIntParam1();
        this.msg = generalMsg.getStrParam1();
    }

    public boolean isSuccess() {
        return this.code == 1;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public String getMsg() {
        // Overwrites msg with the mapped text for codes 0, 2, 3, 4 and 5, so repeated calls give
        // the same result. Code 1 and any other code return the server text unchanged.
        if (this.code == 0) {
            this.msg = "参数错误";
        } else if (this.code == 2) {
            this.msg = "更新失败";

        } else if (this.code == 3) {
            this.msg = "系统错误";

        } else if (this.code == 4) {
            this.msg = "房间不存在";

        } else if (this.code == 5) {
            this.msg = "没有权限";

        }
        return this.msg;
    }
}
