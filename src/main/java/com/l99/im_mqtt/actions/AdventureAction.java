/*
 * Opens the adventure game choice dialog for the current chat topic when its action is clicked,
 * unless a video chat is running. The activity must be supplied through setActivity before a
 * click, because it is handed to the dialog helper.
 */
package com.l99.im_mqtt.actions;

import android.app.Activity;
import android.content.Intent;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.im_mqtt.utils.CreateAdventureGameUtil;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

public class AdventureAction extends BaseAction {
	/**
	 * Stays null until setActivity is called.
	 */
	Activity mActivity;

	public AdventureAction(int iconResId, int titleId, MQTTChatType mainType, long topicName) {
		super(iconResId, titleId, mainType, topicName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick() {
		super .onClick();
		// While a video chat runs, a toast is shown and no dialog opens.
		if(VideoChatViewService.isRunning()){
			ToastUtil.showToast(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
			return;
		}
		   CommonUtils.trackEventWithParam("groupchatP_attachitem_click", "真心话大冒险");
           // The numeric topic id is passed as a string, together with the chat type and the
           // current VIP state.
           CreateAdventureGameUtil.getInstance(mActivity,String.valueOf(mTopicName),mMainType).createAdventureChooseDialog(AppSessionState.getInstance().isVipEnabled());
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public AdventureAction setActivity(Activity activity) {
		this.mActivity = activity;
		return this;
	}
}
