/*
 * Orders ChatMsg entries by ascending send time; equal times compare as 0, so a stable sort keeps
 * their prior order.
 */
package com.calmeto.mqttsdk.utils;

import com.calmeto.mqttsdk.dao.ChatMsg;

import java.util.Comparator;

public class ChatMsgComparator implements Comparator<ChatMsg> {

	@Override
	public int compare(ChatMsg first, ChatMsg second) {
		int result = 0;
		if (first.getSendTime() > second.getSendTime()) {
			result = 1;
		} else if (first.getSendTime() < second.getSendTime()) {
			result = -1;
		}
		return result;
	}

}
