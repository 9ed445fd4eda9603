/*
 * Splits a batch of team activity messages into two lists. Each GeneralMsg becomes a TeamDynamic
 * and goes either into noRedPointDynamicList or into teamDynamicList, chosen by
 * isInNoRedPointDynamic using the TYPE codes. getAllDynamicList joins both lists into a new one,
 * and the static check can also be used alone on a single dynamic.
 */
package com.calmeto.mqttsdk.entity;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.dao.TeamDynamic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamDynamicData implements Serializable {

    /**
     * Holds every type not matched by isInNoRedPointDynamic, for example 1, 6 or 15, in the order
     * received.
     */
    private ArrayList<TeamDynamic> teamDynamicList = new ArrayList<>();
    private ArrayList<TeamDynamic> noRedPointDynamicList = new ArrayList<>();


    public TeamDynamicData(List<MessageProto.GeneralMsg> msgs) {
        for (MessageProto.GeneralMsg msg :
                msgs) {
            // Decoding each message is left to TeamDynamic. An empty msgs list leaves both lists
            // empty, and a null list throws NullPointerException in the for-each.
            TeamDynamic dynamic = new TeamDynamic(msg);
            if (TeamDynamicData.isInNoRedPointDynamic(dynamic)) {
                noRedPointDynamicList.add(dynamic);
            } else {
                teamDynamicList.add(dynamic);
            }

        }
    }


    public ArrayList<TeamDynamic> getTeamDynamicList() {
        return teamDynamicList;
    }

    public ArrayList<TeamDynamic> getNoRedPointDynamicList() {
        return noRedPointDynamicList;
    }


    /**
     * Builds a fresh list on each call, with all noRedPoint entries placed before all other
     * entries. For example, inputs of types 1, 4, 2 come back as 4, 1, 2.
     */
    public ArrayList<TeamDynamic> getAllDynamicList() {
        ArrayList<TeamDynamic> tempAll = new ArrayList<TeamDynamic>();
        tempAll.addAll(noRedPointDynamicList);
        tempAll.addAll(teamDynamicList);
        return tempAll;

    }


    /**
     * True for 9 of the 15 TYPE codes: 4, 5, 8, 9, 10, 11, 12, 13 and 14. Codes 1, 2, 3, 6, 7, 15
     * and any unknown value give false.
     */
    public static boolean isInNoRedPointDynamic(TeamDynamic teamDynamic) {
        return teamDynamic.getType() == TYPE.newMemberJoin.getVlaue()
                || teamDynamic.getType() == TYPE.memberLeft.getVlaue()
                || teamDynamic.getType() == TYPE.otherBeKick.getVlaue()
                || teamDynamic.getType() == TYPE.canAnonymous.getVlaue()
                || teamDynamic.getType() == TYPE.cannotAnonymous.getVlaue()
                || teamDynamic.getType() == TYPE.createTeamSuccess.getVlaue()
                || teamDynamic.getType() == TYPE.changeTeamName.getVlaue()
                || teamDynamic.getType() == TYPE.changeNotice.getVlaue()
                || teamDynamic.getType() == TYPE.changeTeamAvatar.getVlaue();
    }

    /**
     * These numeric codes are compared with TeamDynamic.getType(), so changing a constant's number
     * changes which list a dynamic goes into.
     */
    public enum TYPE {
        applySuccess(1),
        applyReject(2),
        meBeKick(3),
        newMemberJoin(4),
        memberLeft(5),
        teamBeDestroy(6),
        someOneApplyJoin(7),
        otherBeKick(8),
        canAnonymous(9),
        cannotAnonymous(10),
        changeNotice(11),
        createTeamSuccess(12),
        changeTeamName(13),
        changeTeamAvatar(14),
        destroyByAdmin(15);
        private int vlaue;

        TYPE(int vlaue) {
            this.vlaue = vlaue;
        }

        public int getVlaue() {
            return vlaue;
        }
    }
}
