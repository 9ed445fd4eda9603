package com.calmeto.mqttsdk.core;

import java.io.Serializable;

/**
 * A completed publish: its topic, its message id (a chat message's temp id), the type of the
 * acknowledging packet and the first byte of the acknowledgement's payload.
 */
public class MQTTDeliveryToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topic;

	private int msgTempId;

	private byte type;

	private byte status;

	public MQTTDeliveryToken(String topic, int msgTempId, byte type, byte status) {
		this.topic = topic;
		this.msgTempId = msgTempId;
		this.type = type;
		this.status = status;
	}

	public String getTopic() {
		return topic;
	}

	public int getMsgTempId() {
		return msgTempId;
	}

	public byte getType() {
		return type;
	}

	public byte getStatus() {
		return status;
	}
}
