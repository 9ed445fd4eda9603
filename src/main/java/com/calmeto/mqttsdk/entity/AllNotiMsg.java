/*
 * Copies the user id, JSON text and type from a general protobuf message's longParam1, strParam1
 * and intParam1 into a Serializable notice, and its getters return them unchanged.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

/**
 * 描述：全体通知消息
 */
public class AllNotiMsg implements Serializable {
    private long mUserid;
    private String mNotiJson;
    private int mType;

    public AllNotiMsg(MessageProto.GeneralMsg generalMsg) {
        mUserid = generalMsg.getLongParam1();
        mNotiJson = generalMsg.getStrParam1();
        mType = generalMsg.getIntParam1();
    }

    public long getUserid() {
        return mUserid;
    }

    public String getNotiJson() {
        return mNotiJson;
    }

    public int getType() {
        return mType;
    }
}
