package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

/**
 * The teams a user is in (reply 11026 to getSomebodyTeamList, one GeneralMsg per team).
 */
public class GetSomebodyTeamListResp implements Serializable {

    MessageProto.GeneralMsgSet msgSet;

    public GetSomebodyTeamListResp(MessageProto.GeneralMsgSet msgSet) {
        this.msgSet = msgSet;
    }

    /** The reply carries no code: it is a success when the set came. */
    public boolean isSuccess() {
        return msgSet != null;
    }
}
