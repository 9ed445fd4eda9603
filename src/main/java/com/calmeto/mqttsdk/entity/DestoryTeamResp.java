/*
 * Reads a team dissolution reply, where the message type is the result code and 0 means success.
 * strParam1 is kept as the server's own text and intParam1 as the team id. getMsg maps codes 0, 3,
 * 6, 7 and 9 to fixed texts and any other code to an empty string.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class DestoryTeamResp implements Serializable {
    int type;
    String msg;
    String respMsg;
    int teamId;

    public DestoryTeamResp(MessageProto.GeneralMsg resp) {
        type = resp.getType();
        respMsg = resp.getStrParam1();
        teamId = resp.getIntParam1();
    }

    public boolean isSuccess() {
        return (type == 0);
    }

    public String getMsg() {
        if (type == 0) {
            return "成功";
        } else if (type == 3) {
            return "系统错误";
        } else if (type == 6) {
            return "群组未发现";
        } else if (type == 7) {
            return "参数错误";
        } else if (type == 9) {
            return "没有权限";
        } else {
            return "";
        }
    }

    public String getRespMsg() {
        return respMsg;
    }
}
