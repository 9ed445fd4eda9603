/*
 * Callback interface with one method for each kind of SDK event: message sent, message arrived,
 * disconnect, connect and command sent. Each method receives its own event type.
 */
package com.calmeto.mqttsdk.core;

import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;

/**
 * Receives the SDK's events on the main thread (MQTTAgent.registerMsgListener).
 */
public interface MQTTMessageListener {

	void onMsgSend(EventMsgSend event);

	void onMsgArrived(EventMsgArrived event);

	void onDisconnect(EventConnectionLos event);

	void onConnect(EventConnect event);

	void onCommandSend(EventCommand event);
}
