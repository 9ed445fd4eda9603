package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

/**
 * The team list (reply 11020 to getTeamList, one GeneralMsg per team).
 */
public class GetTeamListResp implements Serializable {

    MessageProto.GeneralMsgSet msgSet;

    public GetTeamListResp(MessageProto.GeneralMsgSet msgSet) {
        this.msgSet = msgSet;
    }

    /** The reply carries no code: it is a success when the set came. */
    public boolean isSuccess() {
        return msgSet != null;
    }
}
