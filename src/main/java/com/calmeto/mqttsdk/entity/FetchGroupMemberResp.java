/*
 * Wraps a group member list reply: the response type is the result code, with 1 meaning success.
 * intParam1 is the group id, intParam2 the total member count, and the protobuf user entries form
 * the member list.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;
import java.util.List;

public class FetchGroupMemberResp implements Serializable {
    int code;
    int groupId;
    int memberTotalCount;
    String msg;
    List<MessageProto.GroupUserProto> members;

    public FetchGroupMemberResp(MessageProto.GroupUserListMsg groupUserListMsg) {
        code = groupUserListMsg.getResponseType();
        groupId = groupUserListMsg.getIntParam1();
        // Taken from intParam2 as sent, not computed from the member list.
        memberTotalCount = groupUserListMsg.getIntParam2();
        msg = groupUserListMsg.getStrParam1();
        members = groupUserListMsg.getUserListList();
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getMemberTotalCount() {
        return memberTotalCount;
    }

    /**
     * Codes 0, 2, 3 and 4 replace the stored strParam1 text with a fixed description, so the
     * server text is lost after the first such call. Other codes return it unchanged.
     */
    public String getMsg() {
        if (code == 0) {
            msg = "参数错误";
        } else if (code == 2) {
            msg = "获取成员列表失败";
        } else if (code == 3) {
            msg = "系统错误";
        } else if (code == 4) {
            msg = "房间不存在";
        }
        return msg;
    }

    public List<MessageProto.GroupUserProto> getMembers() {
        return members;
    }
}
