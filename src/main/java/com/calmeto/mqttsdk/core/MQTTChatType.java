/*
 * Maps chat kinds to integer codes. getType does a linear search over the values and returns null
 * for a code with no match, such as 6.
 */
package com.calmeto.mqttsdk.core;

public enum MQTTChatType {
	SystemMsg(3), PrivateMsg(1), ChatRoom(4), TeamChat(5), GroupChat(2);

	int value;

	MQTTChatType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static MQTTChatType getType(int value) {
		for (MQTTChatType type : MQTTChatType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}

		return null;
	}
}
