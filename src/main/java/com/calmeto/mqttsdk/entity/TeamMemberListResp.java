package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

/**
 * A team's members (reply 11024 to getTeamMemberList, one GeneralMsg per member).
 */
public class TeamMemberListResp implements Serializable {

    MessageProto.GeneralMsgSet msgSet;

    public TeamMemberListResp(MessageProto.GeneralMsgSet msgSet) {
        this.msgSet = msgSet;
    }

    /** The reply carries no code: it is a success when the set came. */
    public boolean isSuccess() {
        return msgSet != null;
    }
}
