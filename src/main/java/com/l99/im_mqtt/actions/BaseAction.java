/*
 * Base type for chat panel actions. It holds an icon resource, a title resource, a chat type and a
 * topic id. Subclasses may override onClick and must implement onActivityResult.
 */
package com.l99.im_mqtt.actions;

import android.content.Intent;

import com.calmeto.mqttsdk.core.MQTTChatType;

import java.io.Serializable;

public abstract class BaseAction implements Serializable{
	private final int mIconResId;
	private final int mTitleId;
	protected final MQTTChatType mMainType;
	public final long mTopicName;
	public BaseAction(int iconResId, int titleId, MQTTChatType mainType, long topicName) {
		this.mIconResId = iconResId;
		this.mTitleId = titleId;
		this.mMainType = mainType;
		this.mTopicName = topicName;
	}
	public int getIconResId() {
		return mIconResId;
	}
	public int getTitleId() {
		return mTitleId;
	}
	/**
	 * Empty by default, so subclasses can call super first without side effects.
	 */
	protected void onClick(){
		
	}
	
	public  abstract void onActivityResult(int requestCode, int resultCode,
			Intent data) ;
	
	

}
