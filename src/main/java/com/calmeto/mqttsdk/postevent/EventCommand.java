/*
 * Carries a topic, and optionally a status, to MQTTEvent as a control event with no extra payload.
 */
package com.calmeto.mqttsdk.postevent;

import com.calmeto.mqttsdk.core.MQTTEvent;

/**
 * 控制命令event,用于控制连接等事件
 *
 */
public class EventCommand extends MQTTEvent {

	public EventCommand(int topic) {
		super(topic);
	}
	
	public EventCommand(int topic,int status){
		super(topic,status);
	}
}
