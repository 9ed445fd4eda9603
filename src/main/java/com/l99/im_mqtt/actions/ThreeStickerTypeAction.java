/*
 * Sends a sticker message of a preset ChatMsgExt type to the topic as soon as the action is
 * clicked, with no screen to open and no result to handle.
 */
package com.l99.im_mqtt.actions;

import android.content.Intent;

import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.calmeto.mqttsdk.core.MQTTChatType;

public class ThreeStickerTypeAction extends BaseAction {
    private ChatMsgExt.Type mChatMsgType;

    public ThreeStickerTypeAction(int mainType, int subType, MQTTChatType type, long topicName) {
        super(mainType, subType, type, topicName);
    }

    public ThreeStickerTypeAction setChatMsgType(ChatMsgExt.Type chatMsgType) {
        this.mChatMsgType = chatMsgType;
        return this;
    }

    @Override
    public void onClick() {
        super.onClick();
        // Both a message type from setChatMsgType and a non-zero topic are required; otherwise the
        // click throws an exception that includes the topic value.
        if (mChatMsgType == null || mTopicName == 0) {
            throw new IllegalStateException("没有设置消息类型/" + mTopicName);
        }
        MqMsgSendHelper.sendThreeTypeStickerMsg(mChatMsgType, mTopicName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
