/*
 * Holds a list of group info protos together with the response type and count the object was built
 * with. All three are stored exactly as passed, and count is never checked against the list's
 * size.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;
import java.util.List;

public class GroupInfoResp implements Serializable {
    int responseType;
    int count;
    List<MessageProto.GroupInfoProto> mGroupInfoProtos;

    public GroupInfoResp(int responseType, int count, List<MessageProto.GroupInfoProto> mGroupInfoProtos) {
        this.responseType = responseType;
        this.count = count;
        this.mGroupInfoProtos = mGroupInfoProtos;
    }

    public int getResponseType() {
        return responseType;
    }

    public int getCount() {
        return count;
    }


    /**
     * Returns the same list reference given to the constructor, which is null if null was passed
     * in.
     */
    public List<MessageProto.GroupInfoProto> getGroupInfoProto() {
        return mGroupInfoProtos;
    }

    @Override
    public String toString() {
        return "GroupInfoResp{" +
                "responseType=" + responseType +
                ", count=" + count +
                ", mGroupInfoProto=" + mGroupInfoProtos +
                '}';
    }
}
