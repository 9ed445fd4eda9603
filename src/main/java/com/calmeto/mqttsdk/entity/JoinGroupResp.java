/*
 * Wraps a join-group reply taken from a GeneralMsg: result code from the message type, server text
 * from the first string parameter and group id from the first int parameter. getMsg ignores the
 * server text and gives a fixed Chinese message for each known failure code.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class JoinGroupResp implements Serializable {
    int code;
    String msg;
    /**
     * This is a public field and has no getter.
     */
    public int groupId;

    public JoinGroupResp(MessageProto.GeneralMsg generalMsg) {
        this.code = generalMsg.getType();
        this.msg = generalMsg.getStrParam1();
        this.groupId = generalMsg.getIntParam1();
    }

    public boolean isSuccess() {
        return this.code == 1;
    }

    public String getMsg() {
        // The stored msg is never returned. Code 1 (success), codes 5 and 9 to 11, and any other
        // code not listed here all yield null.
        if (this.code == 0) {
            return "参数错误";
        } else if (this.code == 8) {
            return "已经在一个房间内";
        }
        else if (this.code == 2) {
            return "加入失败";
        }
        else if (this.code == 3) {
            return "系统错误";
        }
        else if (this.code == 4) {
            return "房间不存在";
        }
        else if (this.code == 6) {
            return "密码错误";
        }
        else if (this.code == 7) {
            return "房间已满";
        }

        else if (this.code == 12) {
            return "被房主踢出，一分钟内禁止加入房间";
        }
        return null;
    }
}
