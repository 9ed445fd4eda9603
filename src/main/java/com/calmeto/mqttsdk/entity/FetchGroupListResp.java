/*
 * Wraps a group list reply, keeping the response type as the result code, plus the reported count
 * and the protobuf group entries. Code 1 means success; getMsg gives fixed text only for codes 0
 * and 3 and null otherwise.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;
import java.util.List;

public class FetchGroupListResp implements Serializable {
    int code;
    int count;
    List<MessageProto.GroupInfoProto> mGroupInfoProtoList;

    public FetchGroupListResp(MessageProto.GroupListMsg groupListMsg) {
        code = groupListMsg.getResponseType();
        count = groupListMsg.getCount();
        // The list is the protobuf message's own repeated-field list, which generated protobuf
        // code returns as unmodifiable.
        mGroupInfoProtoList = groupListMsg.getGroupList();
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public int getCount() {
        return count;
    }

    public List<MessageProto.GroupInfoProto> getGroupInfoProtoList() {
        return mGroupInfoProtoList;
    }

    public String getMsg() {

        String msg = null;
        if (code == 0) {
            msg = "参数错误";
        } else if (code == 3) {
            msg = "系统错误";
        }
        return msg;
    }
}
