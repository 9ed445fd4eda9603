/*
 * Defines the integer codes the server sends for chat-room events, such as admin changes, kicks,
 * red-packet rain, membership and room-setting notices and speech bans, and tells the room-notice
 * codes apart from the rest.
 */
package com.calmeto.mqttsdk.utils;

/** 群返回指令 */
public class GroupRespType {

	/** 设置管理员<数据体只包含修改的对象信息> */
	public static final int ADD_ADIMIN = 1;
	/** 取消管理员指令 <数据体只包含修改的对象信息> */
	public static final int DEL_ADIMIN = 2;
	/** 踢到登陆页<参数只需包含用户id, 主持人踢主播,这是主持人发出的指令>如果是主持人接收到这条消息,那应该退出当前房间 */
	public static final int KICT_LOGIN_OUT = 3;
	/** 抢红包下雨 */
	public static final int RED_PACKET_RAIN = 4;
	/** 随机更换头像的用户 */
	public static final int AVATAR_DENY = 5;
	/** 解散聊天室通知 */
	public static final int DESTROY_GROUP_NOTICE = 14;
	/** 加聊天室通知 */
	public static final int JOIN_GROUP_NOTICE = 15;
	/** 退聊天室通知 */
	public static final int QUIT_GROUP_NOTICE = 16;
	/** 删除成员通知 */
	public static final int REMOVE_FROM_GROUP_NOTICE = 17;
	/** 转让聊天室通知 */
	public static final int SWAP_OWNER_GROUP_NOTICE = 18;
	/** 更新聊天室名称 */
	public static final int UPDATE_GROUP_NAME = 20;
	/** 更新聊天室 最大人数 */
	public static final int UPDATE_GROUP_MAXCOUNT = 21;
	/** 更新聊天室 主题 */
	public static final int UPDATE_GROUP_SUBJECT = 22;
	/** 更改聊天室昵称 */
	public static final int CHANGE_GROUP_NICKNAME_NOTICE = 24;
	/** 您被踢出聊天室通知 */
	public static final int ADMIN_REMOVE_FROM_GROUP_NOTICE = 26;
	/** 群大小变化 */
	public static final int GROUP_SIZE_CHANCE_NOTICE = 28;
	/** 无用户昵称提示 */
	public static final int ADMIN_OFFLINE_NORNAME_NOTICE = 29;
	/** 管理员禁止发言 */
	public static final int DISABLE_SEND_MSG = 30;
	/** 管理员警告主播 */
	public static final int WARNING_ANCHOR = 31;
	/** 管理员解除发言限制 */
	public static final int ABLE_SEND_MSG = 32;

	/**
	 * Returns true for every defined code from 14 to 32 and false for anything else. This excludes
	 * codes 1 to 5 (admin changes, kick to login, red-packet rain, avatar) and unassigned values
	 * such as 19 or 23. For example, 28 gives true and 3 gives false.
	 */
	public static boolean isBelongGroupRespType(int respType) {
		switch (respType) {
		case ABLE_SEND_MSG:
		case DISABLE_SEND_MSG:
		case ADMIN_OFFLINE_NORNAME_NOTICE:
		case GROUP_SIZE_CHANCE_NOTICE:
		case ADMIN_REMOVE_FROM_GROUP_NOTICE:
		case CHANGE_GROUP_NICKNAME_NOTICE:
		case UPDATE_GROUP_SUBJECT:
		case UPDATE_GROUP_MAXCOUNT:
		case UPDATE_GROUP_NAME:
		case SWAP_OWNER_GROUP_NOTICE:
		case REMOVE_FROM_GROUP_NOTICE:
		case QUIT_GROUP_NOTICE:
		case JOIN_GROUP_NOTICE:
		case DESTROY_GROUP_NOTICE:
		case WARNING_ANCHOR:
			return true;
		default:
			return false;
		}
	}
}
