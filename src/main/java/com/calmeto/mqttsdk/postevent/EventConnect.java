package com.calmeto.mqttsdk.postevent;

import com.calmeto.mqttsdk.core.MQTTEvent;

/**
 * Connection state event: status 0 connecting, 1 connected, -1 failed (or already connected).
 */
public class EventConnect extends MQTTEvent {

	public EventConnect(int topic) {
		super(topic);
	}

	public EventConnect(int topic, int status) {
		super(topic, status);
	}
}
