/*
 * Decodes a team notification GeneralMsg into a kind plus at most one payload object. The
 * constructor reads the team id from the first int parameter, then switches on the message type to
 * set mTeamNotifyType and build the matching inner payload. Callers should check getTeamNotifyType
 * first and read only the getter for that kind, because the other payload getters return null.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.dao.TeamInfo;

import java.io.Serializable;

public class TeamNotify implements Serializable {

    private int type;
    private int teamId;

    private TeamNotifyType mTeamNotifyType;
    private TeamBeDestory teamBeDestory;
    private TeamInfo updateTeamInfo;
    private JoinLeftKickTeam joinLeftKickTeam;
    private MeBeKickOut meBeKickOut;

    public TeamNotify(MessageProto.GeneralMsg msg) {
        teamId = msg.getIntParam1();
        // Types map as 1 join, 2 leave, 3 kick, 4 destroy, 5 info update, 6 name or avatar update,
        // and 8 self kicked out. Type 7 and any other value match no case, so the kind and every
        // payload stay null.
        switch (msg.getType()) {
            case 1:
                mTeamNotifyType = TeamNotifyType.someoneJoin;
                joinLeftKickTeam = new JoinLeftKickTeam(msg);
                break;
            case 2:
                mTeamNotifyType = TeamNotifyType.someoneLeft;
                joinLeftKickTeam = new JoinLeftKickTeam(msg);
                break;
            case 3:
                mTeamNotifyType = TeamNotifyType.someoneBeKick;
                joinLeftKickTeam = new JoinLeftKickTeam(msg);
                break;
            case 4:
                mTeamNotifyType = TeamNotifyType.teamBeDestory;
                teamBeDestory = new TeamBeDestory(msg);
                break;
            case 5:
                mTeamNotifyType = TeamNotifyType.updateTeamInfo;
                // TeamInfo builds the update payload from the same message.
                updateTeamInfo = new TeamInfo(msg);
                break;
            case 6:
                // This kind carries no payload object; only the team id is available.
                mTeamNotifyType = TeamNotifyType.someoneUpdateNameOrAvatar;
                break;
            case 8:
                mTeamNotifyType = TeamNotifyType.meBeKickOut;
                meBeKickOut = new MeBeKickOut(msg);
                break;
        }
    }

    public TeamNotifyType getTeamNotifyType() {
        return mTeamNotifyType;
    }

    public TeamBeDestory getTeamBeDestory() {
        return teamBeDestory;
    }

    public TeamInfo getUpdateTeamInfo() {
        return updateTeamInfo;
    }

    public JoinLeftKickTeam getJoinLeftKickTeam() {
        return joinLeftKickTeam;
    }

    public MeBeKickOut getMeBeKickOut() {
        return meBeKickOut;
    }

    public int getTeamId() {
        return teamId;
    }


    public enum TeamNotifyType {
        someoneJoin,
        someoneLeft,
        someoneBeKick,
        teamBeDestory,
        updateTeamInfo,
        someoneUpdateNameOrAvatar,
        meBeKickOut
    }

    /**
     * Shared payload for types 1 to 3. As a non-static inner class, each instance holds a
     * reference to its enclosing TeamNotify, so serializing it also serializes that object.
     */
    public class JoinLeftKickTeam implements Serializable {

        public int teamId;
        public int vip_type;
        public int gender;
        public long memberUID;
        public String memberName;
        public String memberAvatar;

        public JoinLeftKickTeam(MessageProto.GeneralMsg msg) {
            teamId = msg.getIntParam1();
            // Reads the second and third int parameters, the first long parameter, and the first
            // and second string parameters, laid out the same way for join, leave and kick.
            vip_type = msg.getIntParam2();
            gender = msg.getIntParam3();
            memberUID = msg.getLongParam1();
            memberName = msg.getStrParam1();
            memberAvatar = msg.getStrParam2();
        }
    }

    /**
     * Payload for type 4; it repeats the team id already held by the outer object.
     */
    public class TeamBeDestory implements Serializable {
        public int teamId;

        public TeamBeDestory(MessageProto.GeneralMsg msg) {
            teamId = msg.getIntParam1();
        }
    }

    /**
     * Payload for type 8: the team id, plus the first long parameter as the member uid.
     */
    public class MeBeKickOut implements Serializable {
        public int teamId;
        public long memberUID;

        public MeBeKickOut(MessageProto.GeneralMsg msg) {
            teamId = msg.getIntParam1();
            memberUID = msg.getLongParam1();
        }
    }


}
