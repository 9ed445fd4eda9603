/*
 * Wraps a group grant reply held in a GeneralMsg. The message type becomes the result code, the
 * first int parameter becomes the group id and the first string parameter becomes the server text.
 * getErrorMsg turns known failure codes into fixed Chinese messages.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class GroupGrantResp implements Serializable {
    int code;
    int groupId;
    String msg;
    String errorMsg;

    public GroupGrantResp(MessageProto.GeneralMsg generalMsg) {
        this.code = generalMsg.getType();
        this.groupId = generalMsg.getIntParam1();
        this.msg = generalMsg.getStrParam1();
    }

    public boolean isSuccess() {
        // Only code 1 counts as success.
        return this.code == 1;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public String getErrorMsg() {
        // The mapped text is cached in errorMsg. For code 1 or any code not listed here, the field
        // stays null and null is returned.
        if (this.code == 0) {
            this.errorMsg = "参数错误";
        } else if (this.code == 3) {
            this.errorMsg = "系统错误";
        } else if (this.code == 4) {
            this.errorMsg = "房间不存在";
        } else if (this.code == 5) {
            this.errorMsg = "没有权限";
        } else if (this.code == 9) {
            this.errorMsg = "被转让用户不在该房间中";
        }
        return this.errorMsg;
    }
}
