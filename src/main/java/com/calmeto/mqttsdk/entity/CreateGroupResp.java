/*
 * Reads a group creation result from a general message: the message type is the result code, with
 * 1 meaning success. The new group's int id from intParam1 is widened to long.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class CreateGroupResp implements Serializable {
    int code;
    String msg;
    long groupId;

    public CreateGroupResp(MessageProto.GeneralMsg generalMsg) {
        code = generalMsg.getType();
        msg = generalMsg.getStrParam1();
        groupId = generalMsg.getIntParam1();
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public String getMsg() {
        return msg;
    }

    public long getGroupId() {
        return groupId;
    }
}
