/*
 * An actions-panel entry that, when clicked, opens a mora game dialog for the current chat. It
 * refuses with a busy toast while video chat is running. It does nothing when no Activity was set
 * or the Activity is finishing. The dialog is built by CreateMoraGameUtil using the chat type, the
 * topic and the current VIP flag.
 */
package com.l99.im_mqtt.actions;

import android.app.Activity;
import android.content.Intent;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.im_mqtt.utils.CreateMoraGameUtil;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

public class MoraAction extends BaseAction {
    Activity mActivity;
    private final AppSessionState mDataManager = AppSessionState.getInstance();
    public MoraAction(int resIconId, int resNameId, MQTTChatType mainMqChatType, long topicName) {
        super(resIconId, resNameId, mainMqChatType, topicName);
    }

    /**
     * Returns this so it can be chained after the constructor, as in InputPanel's action list.
     */
    public MoraAction setActivity(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    @Override
    public void onClick() {
        super.onClick();
        if (VideoChatViewService.isRunning()) {
            ToastUtil.show(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
        } else if(mActivity != null) {
            if(mActivity.isFinishing())
                return;
            CommonUtils.trackEventWithParam("groupchatP_attachitem_click", "猜拳");
            // The VIP flag is read from the session singleton at click time, so a change in VIP
            // state is reflected the next time the dialog is opened.
            new CreateMoraGameUtil(mActivity, mMainType, mTopicName).createMoraDialog(mDataManager.isVipEnabled()).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
