/*
 * Keeps a red-dot push's user id from longParam1 and its JSON payload from strParam1 unparsed, in
 * a Serializable holder.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

/**
 * 描述：红点推送
 */
public class AllRedpointMsg implements Serializable {
    private long mUserid;
    private String mRedJson;

    public AllRedpointMsg(MessageProto.GeneralMsg generalMsg) {
        mUserid = generalMsg.getLongParam1();
        mRedJson = generalMsg.getStrParam1();
    }

    public long getmUserid() {
        return mUserid;
    }

    public String getmRedJson() {
        return mRedJson;
    }
}
