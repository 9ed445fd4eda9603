package com.calmeto.mqttsdk.entity;

import java.io.Serializable;

/**
 * Notice (10002) that new chat messages wait on the server: type 19 private, 23 group, 25 team;
 * writeId is the newest message's write id.
 */
public class NewMsgArrive implements Serializable {

    int type;
    long writeId;

    public NewMsgArrive(int type, long writeId) {
        this.type = type;
        this.writeId = writeId;
    }

    public boolean isNewPrivateMsg() {
        return type == 19;
    }

    public boolean isNewTeamChatMsg() {
        return type == 25;
    }

    public long getWriteId() {
        return writeId;
    }
}
