package com.l99.im_mqtt.teammanage;

import com.l99.bedchat.R;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.calmeto.mqttsdk.dao.TeamInfo;

/**
 * Edits the team's notice (the owner's "notice" row). Returns the new notice as
 * CHANGE_GROUP_NOTI; an empty notice clears it.
 */
public class MqTeamManageChangeNoticeAct extends MqTeamManageChangeNameAct {

    @Override
    protected int getTitleRes() {
        return R.string.change_team_notice;
    }

    @Override
    protected int getMaxLength() {
        return 50;
    }

    @Override
    protected String getOldText(TeamInfo teamInfo) {
        return teamInfo.getNotice();
    }

    @Override
    protected void setNewText(TeamInfo teamInfo, String text) {
        teamInfo.setNotice(text);
    }

    @Override
    protected String getResultKey() {
        return MqParamsUtil.CHANGE_GROUP_NOTI;
    }

    @Override
    protected boolean allowEmpty() {
        return true;
    }
}
