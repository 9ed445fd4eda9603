/*
 * Wraps the reply to a group nickname change taken from a GeneralMsg. The message type is the
 * result code, the first int parameter is the group id and the first string parameter is the
 * server text. getErrorMsg maps failure codes to fixed Chinese messages.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class ModifyGroupNickNameResp implements Serializable {
    int code;
    int groupId;
    String msg;
    String errorMsg;

    public ModifyGroupNickNameResp(MessageProto.GeneralMsg generalMsg) {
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
        return this.msg;
    }

    public String getErrorMsg() {
        // Codes 0, 2, 3, 4 and 9 are cached into errorMsg. Code 1 and any other code leave the
        // field null.
        if (this.code == 0) {
            this.errorMsg = "参数错误";
        } else if (this.code == 2) {
            this.errorMsg = "失败";
        } else if (this.code == 3) {
            this.errorMsg = "系统错误";
        } else if (this.code == 4) {
            this.errorMsg = "房间不存在";
        } else if (this.code == 9) {
            this.errorMsg = "用户不在该房间中";
        }
        return this.errorMsg;
    }
}
