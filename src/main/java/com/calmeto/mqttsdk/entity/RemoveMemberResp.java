/*
 * Wraps the reply to removing a group member, taken from a GeneralMsg. The message type is the
 * result code, the first string parameter is the server text and the first int parameter is the
 * group id. getMsg swaps known failure codes for fixed Chinese messages.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class RemoveMemberResp implements Serializable {
    int code;
    String msg;
    int groupId;

    public RemoveMemberResp(MessageProto.GeneralMsg generalMsg) {
        this.code = generalMsg.getType();
        this.msg = generalMsg.getStrParam1();
        this.groupId = generalMsg.getIntParam1();
    }

    public boolean isSuccess() {
        return this.code == 1;
    }

    public String getMsg() {
        // The mapped text overwrites the msg field itself, so for codes 0, 2, 3, 4, 5 and 9 the
        // server text is gone after the first call. Code 1 and other codes return the server text.
        if (this.code == 0) {
            this.msg = "参数错误";
        } else if (this.code == 2) {
            this.msg = "踢人失败";
        } else if (this.code == 3) {
            this.msg = "系统错误";
        } else if (this.code == 4) {
            this.msg = "房间不存在";
        } else if (this.code == 5) {
            this.msg = "没有权限";
        } else if (this.code == 9) {
            this.msg = "被踢用户不在该房间中";
        }
        return this.msg;
    }

    public int getGroupId() {
        return this.groupId;
    }
}
