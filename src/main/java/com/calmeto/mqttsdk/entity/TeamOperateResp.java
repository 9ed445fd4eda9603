/*
 * Wraps the reply to a team operation together with the topic number it arrived on, so one class
 * serves several operations. The is…Resp methods compare the topic with fixed numbers to tell
 * which request was answered. isSuccess reads the result from the message type, and the first long
 * parameter is kept as the sender uid.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class TeamOperateResp implements Serializable {
    int type;
    int teamId;
    String msg;
    int topic;
    long mSendUid;

    public int getType() {
        return type;
    }

    public TeamOperateResp(MessageProto.GeneralMsg generalMsg, int topic) {
        this.type = generalMsg.getType();
        this.teamId = generalMsg.getIntParam1();
        this.msg = generalMsg.getStrParam1();
        this.mSendUid = generalMsg.getLongParam1();
        this.topic = topic;
    }

    public boolean isSuccess() {
        // Success here is type 0, whereas the group replies in this package treat 1 as success.
        return this.type == 0;
    }

    public int getTeamId() {
        return this.teamId;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * Topics 11013 to 11016 and 11023 each match exactly one check. Any other topic makes all five
     * checks false.
     */
    public boolean isOperateJoinResp() {
        return this.topic == 11014;
    }

    public boolean isMemberToExitResp() {
        return this.topic == 11015;
    }

    public boolean isMemberWantToJoinResp() {
        return this.topic == 11013;
    }

    public boolean isOperateKickResp() {
        return this.topic == 11016;
    }

    public boolean isUpdateTeamInfoResp() {
        return this.topic == 11023;
    }

    public long getSendUid() {
        return mSendUid;
    }
}
