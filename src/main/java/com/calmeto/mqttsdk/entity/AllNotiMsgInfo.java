package com.calmeto.mqttsdk.entity;

/**
 * Holds one notification's type, group id, message text, user id, rain id, receive flag and
 * countdown; only getters are declared. Group id is an int, while user id and rain id are longs.
 */
public class AllNotiMsgInfo {
    private int type;
    private int groupId;
    private String msg;
    private long userId;
    private long rainId;
    private int receiveFlag;
    private int countDown;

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

    public long getRainId() {
        return rainId;
    }

    public int getReceiveFlag() {
        return receiveFlag;
    }

    public int getCountDown() {
        return countDown;
    }
}
