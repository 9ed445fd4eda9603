/*
 * Carries the outcome of an MQTT operation: an integer topic, a status code, an optional result
 * flag and an optional error message. A new event starts at STATUS_START unless a status is passed
 * in. The predicate methods compare the status against the four constants.
 */
package com.calmeto.mqttsdk.core;

import java.io.Serializable;

public class MQTTEvent implements Serializable {

	public static final int STATUS_START = 0;

	public static final int STATUS_SUCCESS = 1;

	public static final int STATUS_BUSSINESS_SUCCESS = 2;

	public static final int STATUS_FAIL = -1;

	protected byte type;

	protected int topic;

	protected int status;

	public String errorMsg;

	public boolean result;

	public MQTTEvent(int topic) {
		this.topic = topic;
		this.status = STATUS_START;
	}

	public MQTTEvent(int topic, int status) {
		this.topic = topic;
		this.status = status;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getTopic() {
		return topic;
	}

	public int getStatus() {
		return status;
	}

	public void setTopic(int topic) {
		this.topic = topic;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public boolean result() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean isStart() {
		return STATUS_START == status;
	}

	public boolean isSuccess() {
		return STATUS_SUCCESS == status;
	}

	/**
	 * True for status 2 and also for status 1, so a plain success counts as business success.
	 * isSuccess is true only for status 1.
	 */
	public boolean isBussinessSuccess() {
		return STATUS_BUSSINESS_SUCCESS == status || STATUS_SUCCESS == status;
	}

	public boolean isFail() {
		return STATUS_FAIL == status;
	}

}
