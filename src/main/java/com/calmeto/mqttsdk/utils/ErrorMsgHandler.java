/*
 * Maps server status codes to user-facing Chinese messages, one table for chat-room send results
 * and one for room subscription failures.
 */
package com.calmeto.mqttsdk.utils;

import java.util.HashMap;

/**
 * 系统消息错误信息提示消息管理
 * */
public class ErrorMsgHandler {

	public static class ChatRoomMsgSendStatus {
		public static final int STATUS_SUCCESS = 1001;// 发言成功
		public static final int STATUS_FAIL_GAG = 1002;// 发言失败，禁言
		public static final int STATUS_FAIL_NOT_IN_ROOM = 1003;// 不在当前房间
		public static final int STATUS_FAIL_UNKOWN_ERROR = 1004;// 发言失败，未知异常
		public static final int STATUS_FAIL_POST_FORBIDDEN = 1005;// 被禁止发言
		public static final int STATUS_FAIL_ROOM_DELETED = 1006;// 房间被删除

		public static final int STATUES_POST_FORBIDDEN = -3; // 已停止发言
		public static final int STATUS_ROOM_DELETED = -4;// 聊天室已经删除

		/**
		 * Five codes have text: -3, -4, 1002, 1003 and 1004; looking up 1001, 1005 or 1006 returns
		 * null. The capacity of 3 only sets the initial size, and the map grows past it.
		 */
		public static final HashMap<Integer, String> crmss = new HashMap<Integer, String>(3);
		static {
			// 已停止发言
			crmss.put(STATUES_POST_FORBIDDEN, "已停止发言");
			crmss.put(STATUS_ROOM_DELETED, "聊天室已经删除");
			// 发送失败，用户被禁言
			crmss.put(STATUS_FAIL_GAG, "发送失败，用户被禁言");
			// 不在当前房间
			crmss.put(STATUS_FAIL_NOT_IN_ROOM, "不在当前房间");
			// 发送失败，未知错误（系统异常）
			crmss.put(STATUS_FAIL_UNKOWN_ERROR, "发送失败，未知错误（系统异常）");
		}
	}

	public static class SubscribeRoomMsg {
		/**
		 * Only codes 1 to 4 are filled; any other subscription code looks up as null.
		 */
		public static final HashMap<Integer, String> srm = new HashMap<Integer, String>();

		static {
			// 请求参数错误，可能没有填充房间ID
			srm.put(1, "请求参数错误，可能没有填充房间ID");
			// 登录状态错误，用户登录状态错误(找不到用户信息)，需要断开连接重新登入
			srm.put(2, "登录状态错误，用户登录状态错误(找不到用户信息)，需要断开连接重新登入");
			// 房间错误，请求房间不存在，或者已经被管理员删除
			srm.put(3, "房间错误，请求房间不存在，或者已经被管理员删除");
			// 进入房间失败
			srm.put(4, "进入房间失败");
		}
	}
}
