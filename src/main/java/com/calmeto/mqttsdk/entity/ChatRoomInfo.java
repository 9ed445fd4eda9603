/*
 * Turns a general protobuf message into a Serializable chat room snapshot by copying its numbered
 * int, long and string parameters into named fields. Beyond plain getters, it derives a total
 * headcount and treats status 0 as normal. It also maps the status to display text through a
 * lookup table in ErrorMsgHandler.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.utils.ErrorMsgHandler;

import java.io.Serializable;

public class ChatRoomInfo implements Serializable {
    private int roomId;
    private int roomLable;
    private int roomSort;
    private int roomStatus;
    private int roomLoginMember;
    private int roomAnonymousMember;
    private long roomCreateTime;
    private String roomName;
    private String roomDesc;
    /**
     * Not set by the constructor; filled only as a side effect of getErrorMsg.
     */
    private String errorMsg;

    public ChatRoomInfo(MessageProto.GeneralMsg generalMsg) {
//        intParam1 房间id
//        intParam2 房间分类id
//        intParam3 房间顺序
//        intParam4 房间状态
//        intParam5 房间登陆用户数。
//        intParam6 房间匿名用户数。
//        longParam1 房间创建时间。
//        strParam1 房间名。
//        strParam2 房间描述。
        this.roomId = generalMsg.getIntParam1();
        this.roomLable = generalMsg.getIntParam2();
        this.roomSort = generalMsg.getIntParam3();
        this.roomStatus = generalMsg.getIntParam4();
        this.roomLoginMember = generalMsg.getIntParam5();
        this.roomAnonymousMember = generalMsg.getIntParam6();
        this.roomCreateTime = generalMsg.getLongParam1();
        this.roomName = generalMsg.getStrParam1();
        this.roomDesc = generalMsg.getStrParam2();
    }

    public int getRoomId() {
        return roomId;
    }

    public int getRoomLable() {
        return roomLable;
    }

    public int getRoomSort() {
        return roomSort;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public int getRoomLoginMember() {
        return roomLoginMember;
    }

    public int getRoomAnonymousMember() {
        return roomAnonymousMember;
    }

    public long getRoomCreateTime() {
        return roomCreateTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomDesc() {
        return roomDesc;
    }


    /**
     * Adds logged-in and anonymous users; for example, 12 logged-in plus 3 anonymous gives 15.
     */
    public int getTotalMember() {
        return roomLoginMember + roomAnonymousMember;
    }

    /**
     * Any nonzero status counts as not normal; getErrorMsg gives the matching text.
     */
    public boolean isNormal() {
        return this.roomStatus == 0;
    }

    public String getErrorMsg() {
        // Looks up the current status on every call and stores the result in errorMsg, so the
        // field holds the last lookup. What a status without an entry yields depends on the crmss
        // map.
        errorMsg = ErrorMsgHandler.ChatRoomMsgSendStatus.crmss.get(this.roomStatus);
        return errorMsg;
    }

    @Override
    public String toString() {
        // errorMsg is left out of the string.
        return "ChatRoomInfo{" +
                "roomId=" + roomId +
                ", roomLable=" + roomLable +
                ", roomSort=" + roomSort +
                ", roomStatus=" + roomStatus +
                ", roomLoginMember=" + roomLoginMember +
                ", roomAnonymousMember=" + roomAnonymousMember +
                ", roomCreateTime=" + roomCreateTime +
                ", roomName='" + roomName + '\'' +
                ", roomDesc='" + roomDesc + '\'' +
                '}';
    }
}
