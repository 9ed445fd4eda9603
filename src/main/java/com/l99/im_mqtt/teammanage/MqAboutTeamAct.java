package com.l99.im_mqtt.teammanage;

import android.view.View;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;

/**
 * "About teams": the rules of teams, opened from the team page's header button.
 */
public class MqAboutTeamAct extends BaseAct {

    @Override
    protected View getContainerView() {
        return getLayoutInflater().inflate(R.layout.act_about_team, null);
    }

    @Override
    protected void setTitleTop(HeaderBackTopView top) {
        top.setTitle(getString(R.string.about_team));
        top.setBackVisible(true);
    }
}
