package com.calmeto.mqttsdk.core;

import android.app.Notification;

import com.calmeto.mqttsdk.dao.ChatMsg;

/**
 * Builds the notification for a newly arrived chat message (MQTTAgent.registerMsgParser); null
 * shows none.
 */
public interface MessageParser {

	Notification parse(ChatMsg chatMsg, int msgType);
}
