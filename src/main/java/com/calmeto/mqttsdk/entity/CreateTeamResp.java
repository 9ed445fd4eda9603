/*
 * Holds a team creation result code taken from intParam1 rather than the message type, where 0
 * means success. getMsg turns codes 0 through 7 into fixed Chinese descriptions and returns an
 * empty string for any other code.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class CreateTeamResp implements Serializable {
    int code;
    String msg;

    public CreateTeamResp(MessageProto.GeneralMsg resp) {
        code = resp.getIntParam1();
    }

    public boolean isSuccess() {
        return (code == 0);
    }

    public String getMsg() {
        if (code == 0) {
            return "成功";
        } else if (code == 1) {
            return "创建人与登录用户不匹配";
        } else if (code == 2) {
            return "组名不允许为空";
        } else if (code == 3) {
            return "组头像不允许为空";
        } else if (code == 4) {
            return "组公告不允许为空";
        } else if (code == 5) {
            return "创建人信息不全";
        } else if (code == 6) {
            return "服务器异常";
        } else if (code == 7) {
            return "一个用户只能创建一个群";
        } else {
            return "";
        }
    }
}
