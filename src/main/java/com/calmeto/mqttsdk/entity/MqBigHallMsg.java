/*
 * Unpacks a batch of hall messages from one GeneralMsg. The first long parameter is kept as a read
 * id, the first int parameter as a message count, and the nested general messages as the list. All
 * three are fixed at construction.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;
import java.util.List;

public class MqBigHallMsg implements Serializable {
    private final long mReadId;
    private final int mMsgCount;
    private final List<MessageProto.GeneralMsg> mMsgList;

    public MqBigHallMsg(MessageProto.GeneralMsg msg) {
        this.mReadId = msg.getLongParam1();
        // The count is taken as sent and is not compared with the nested list's size.
        this.mMsgCount = msg.getIntParam1() ;
        this.mMsgList = msg.getGeneralMsgsList();
    }

    public long getReadId() {
        return mReadId;
    }

    public int getMsgCount() {
        return mMsgCount;
    }

    public List<MessageProto.GeneralMsg> getMsgList() {
        return mMsgList;
    }
}
