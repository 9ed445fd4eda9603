package com.calmeto.mqttsdk.postevent;

import com.calmeto.mqttsdk.core.MQTTEvent;

/**
 * The connection to the server was lost.
 */
public class EventConnectionLos extends MQTTEvent {

	public EventConnectionLos(int topic) {
		super(topic);
	}

	public EventConnectionLos(int topic, int status) {
		super(topic, status);
	}
}
