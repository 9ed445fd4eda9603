/*
 * Opens the red-packet screen for a group chat topic, passing the room's member count and the
 * topic id in a Bundle.
 */
package com.l99.im_mqtt.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.ui.CSRedPacketBedAct;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.TeamInfo;

public class RedpacketAction extends BaseAction {
    Activity mActivity;
    private TeamInfo mTeamInfo;

    public RedpacketAction(int mainType, int subType, MQTTChatType type, long topicName) {
        super(mainType, subType, type, topicName);
    }

    public RedpacketAction setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        // The topic id is narrowed to int for the lookup, and the team info is cached here, so the
        // count sent reflects the moment setActivity was called.
        mTeamInfo = MQTTDbOperation.getInstance().getTeamInfo((int) mTopicName);
        return this;
    }

    @Override
    public void onClick() {
        super.onClick();
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showToast(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
            return;
        }
        CommonUtils.trackEventWithParam("groupchatP_attachitem_click", "");
        Bundle bundle = new Bundle();
        // Falls back to a count of 1 when no team info was found for the topic, so the screen
        // always receives a value.
        bundle.putInt("roomCurrentCount", mTeamInfo != null ? mTeamInfo.getCurrentCount() : 1);
        bundle.putInt("topicname", (int) mTopicName);
        // The new screen slides in from the right while the current one slides out to the left.
        ActivityNav.startActivity(mActivity, CSRedPacketBedAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
