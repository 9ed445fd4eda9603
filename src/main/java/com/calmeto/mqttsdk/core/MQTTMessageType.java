/*
 * Lists message kinds with codes 0 to 8. valueOfValue maps a code back to its kind, and any code
 * outside that range, such as 9 or -1, returns COMMAND rather than null, which also selects the
 * command timeout in MQTTMessageEventHandler.
 */
package com.calmeto.mqttsdk.core;

public enum MQTTMessageType {
	TXT(0), IMG(1), AUDIO(2), MEDIA(3), COMMAND(4), GIFT(5),FORBENEFITS(6),FORGIFT(7),ATTRACT(8);

	private MQTTMessageType(int value) {
		this.value = value;
	}

	int value;

	public int getValue() {
		return value;
	}

	public static MQTTMessageType valueOfValue(int tempValue) {
		switch (tempValue) {
		case 0:
			return TXT;
		case 1:
			return IMG;
		case 2:
			return AUDIO;
		case 3:
			return MEDIA;
		case 4:
			return COMMAND;
		case 5:
			return GIFT;
		case 6:
			return FORBENEFITS;
		case 7:
			return FORGIFT;
		case 8:
			return ATTRACT;
		}

		return COMMAND;
	}
}
