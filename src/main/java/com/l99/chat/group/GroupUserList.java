/*
 * Holds a list of protobuf group user records; the getter returns that stored list reference
 * itself.
 */
package com.l99.chat.group;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.util.List;

/**群成员列表**/
public class GroupUserList {
    private List<MessageProto.GroupUserProto> groupUsers;

    public List<MessageProto.GroupUserProto> getGroupUsers() {
        return groupUsers;
    }
}
