/*
 * Carries a group system notice from a general message: its type, group id from intParam1, text
 * from strParam1 and user id from longParam1, returned by getters as received.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class GroupChatSystemNotice implements Serializable {
    int type;
    int groupId;
    String msg;
    long userId;

    public GroupChatSystemNotice(MessageProto.GeneralMsg notice) {
        type = notice.getType();
        groupId = notice.getIntParam1();
        msg = notice.getStrParam1();
        userId = notice.getLongParam1();
    }

    public int getType() {
        return type;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getMsg() {
        return msg;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The group id is printed under the label roomid, for example
        // roomid:12,type:3,userid:99,msg:hi.
        return "roomid:" + groupId + ",type:" + type + ",userid:" + userId + ",msg:" + msg;
    }
}
