package com.calmeto.mqttsdk.dao;

import android.content.Context;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.util.List;

/**
 * Several queries are overloads that differ only in an int or long parameter. Java picks the exact
 * match, e.g. getTeamChatMsgHistory(teamId, minId, 20) calls the int form and 20L calls the long
 * form. updateSendingMsgSuccess with two arguments returns nothing, while the three-argument form
 * returns a long.
 */
public interface MQTTDBStore {

	/**
	 * Interface fields are implicitly public static final string constants and are inlined into
	 * callers at compile time. Changing a value means recompiling every caller.
	 */
	String INPROGRESS = "inprogress";
	String SUCCESS = "success";
	String FAIL = "fail";

	/**
	 * 队伍
	 */

	/**
	 * 保存团队成员信息
	 * 
	 * @param msg
	 */
	void saveMemberInfo(MessageProto.GeneralMsg msg);

	/**
	 * 更新团队信息
	 * 
	 * @param teamInfo
	 *            团队信息
	 */
	void updateTeamInfo(TeamInfo teamInfo);

	/**
	 * 设置团队是否需要提醒
	 * 
	 * @param teamId
	 *            团队id
	 * @param needRemind
	 *            0不需要，1需要
	 */
	void updateTeamIsNeedRemind(int teamId, int needRemind);

	/**
	 * 团队禁言/开言
	 * 
	 * @param teamId
	 *            团队Id
	 * @param isCanAnonymous
	 *            0:禁言，1：开言
	 */
	void updateTeamCanAnonymous(int teamId, int isCanAnonymous);

	/**
	 * 获取所有团队信息
	 * 
	 * @return
	 */
	List<TeamInfo> getTeamList();

	/**
	 * The team id is an int here, while several chat queries take team ids as long.
	 */
	TeamInfo getTeamInfo(int teamId);

	/**
	 * 删除所有团队信息
	 */
	void deleteAllTeamInfo();

	/**
	 * 删除团队
	 * 
	 * @param teamId
	 *            团队Id
	 */
	void deleteTeamInfoById(int teamId);

	/**
	 * 删除团队成员 by groupId
	 * 
	 * @param teamId
	 *            团队Id
	 */
	void deleteAllMemberByGroupId(int teamId);

	/**
	 * 保存更新
	 * 
	 * @param teamInfo
	 */
	TeamInfo saveTeamInfo(TeamInfo teamInfo);
	/**
	 * This overload builds the team info from a general message instead of taking an existing
	 * TeamInfo; both return a TeamInfo.
	 */
	TeamInfo saveTeamInfo(MessageProto.GeneralMsg msg);

	/**
	 * 动态
	 */

	TeamDynamic saveTeamDynamic(MessageProto.GeneralMsg msg);

	/**
	 * 更新队伍动态状态
	 * 
	 * @param teamDynamic
	 */
	void updateOperateJoin(TeamDynamic teamDynamic);

	/**
	 * 获取动态新数据
	 * 
	 * @param id
	 *            动态的Id
	 * @return
	 */
	List<TeamDynamic> getTeamDynamicNewList(long id);

	/**
	 * 获取动态历史数据
	 * 
	 * @param id
	 *            动态Id
	 * @param count
	 * @return
	 */
	List<TeamDynamic> getTeamDynamicHistoryList(long id, int count);

	/**
	 * 队伍消息
	 */
	
	ChatMsg saveChatMsg(MessageProto.MessageInfoMsg msg);
	
	/**
	 * Batch form of saveChatMsg; it returns a list of ChatMsg for the given messages.
	 */
	List<ChatMsg> saveChatMsgSet(List<MessageProto.MessageInfoMsg> msgList);

	/**
	 * 群聊 start
	 */

	/**
	 * 更新消息
	 * 
	 * @param chatMsg
	 */
	void updateSingleChatMsg(ChatMsg chatMsg);

	/**
	 * 是否有历史消息
	 * 
	 * @param teamId
	 * @param minMsgId
	 * @return
	 */
	boolean hasHistoryMsg(long teamId, int minMsgId);

	/**
	 * 获取聊天记录最新
	 * 
	 * @param msgId
	 * @param teamId
	 * @param user
	 * @return
	 */
	List<ChatMsg> getChatMsgNew(long msgId, long teamId,int user);

	/**
	 * 获取聊天记录历史
	 * 
	 * @param msgId
	 * @param userId
	 * @param seqId
	 * @param msgType
	 * @return
	 */
	List<ChatMsg> getChatMsgHistory(long msgId, long userId, int seqId, int msgType);

	/**
	 * 获取单个聊天记录历史
	 * 
	 * @param msgId
	 * @param userId
	 * @param msgType
	 * @return
	 */
	List<ChatMsg> getChatMsgLimitDesc(long msgId, int userId, int msgType);

	/**
	 * 检查是否有新消息
	 * 
	 * @param id
	 * @param teamId
	 * @return
	 */
	boolean hasNewMsg(long id, int teamId);

	/**
	 * 检查更新未读
	 */
	void setAllTeamMsg2Read();

	/**
	 * 获取消息所有未读数量
	 * 
	 * @return
	 */
	long getAllTeamMsgUnreadCount();

	/**
	 * Clears team chat for all teams; deleteTeamChatById limits this to one team.
	 */
	void deleteAllTeamChat();
	
	/**
	 * 更新队伍创始人变更(群聊)
	 * 
	 * @param sessionKey
	 * @param sessionId
	 */
	void updateTeamCreateByMySelf(String sessionKey, long sessionId);

	/**
	 * 更新团队信息的某个字段
	 * 
	 * @param sessionId
	 * @param field
	 * @param result
	 */
	void updateTeamInfoOneFiled(int sessionId, String field, int result);

	/**
	 * 私聊消息
	 */
	
	List<ChatMsg> getLastMsgListForRecent();
	
	/**
	 * 数据库push下来的私聊id 保存最后读取的私聊id
	 * 
	 * @param msgId
	 */
	void updatePrivateChatReadId(long msgId);

	/**
	 * 读取最后的私聊id
	 * 
	 * @return
	 */
	long readPrivateChatReadId();

	/**
	 * push下来的群聊 保存最后读取的群聊id
	 * 
	 * @param msgId
	 */
	void updateGroupChatReadId(long msgId);

	/**
	 * 读取群聊最后的id
	 * 
	 * @return
	 */
	long readGroupChatReadId();

	/**
	 * 记录下来队伍
	 * 
	 * @param msgId
	 */
	void updateTeamChatReadId(long msgId);

	/**
	 * 读取队伍id
	 * 
	 * @return
	 */
	long readTeamChatReadId();

	/**
	 * 保存临时id
	 * 
	 * @param id
	 */
	void updateTempId(int id);

	/**
	 * 读取临时id
	 * 
	 * @return
	 */
	int readTempId();

	/**
	 * 私聊更新数据库消息 send - success
	 * 
	 * @param tempId
	 * @param xmppId
	 */
	void updateSendingMsgSuccess(long tempId, long xmppId);

	/**
	 * 私聊更新数据库消息 send - success
	 * 
	 * @param tempId
	 * @param msgId
	 * @param seqId
	 */
	long updateSendingMsgSuccess(long tempId, long msgId, long seqId);

	/**
	 * 私聊更新数据库消息 send - fail
	 * 
	 * @param tempId
	 */
	void updateSendingMsgFail(int tempId);

	/**
	 * 是否有新消息未读
	 * 
	 * @param userId
	 * @return
	 */
	boolean hasNewPrivateMsg(long userId);
	
	boolean hasHistoryPrivateMsg(long userId);
	
	boolean hasNewTeamMsg(long userId);
	
	boolean hasHistoryTeamMsg(long userId);
	
	

	/**
	 * 和自己相关的所有未读消息总数
	 */
	Long getAllPrivateChatUnreadCount();

	/**
	 * 和当前用户相关的，除自己意外的消息总数（对于自己发的消息）
	 */
	Long getAllPrivateUnreadNotMeCount(long sessionUserId);

	/**
	 * 更新多条消息至已读（单个用户）
	 * 
	 * @param friendId
	 */
	void setPrivateChatUnread2read(long friendId);

	/**
	 * 更新多条消息至已读(所有用户)
	 */
	void setAllPrivateChatUnread2read();

	/**
	 * 群聊更新多条消息至已读
	 */
	void setGroupChatUnread2read(String sessionKey);

	/**
	 * 获取某一个人的消息未读总数
	 * 
	 * @param sessionUserId
	 * @return
	 */
	long getSingleUserPrivateUnread(long sessionUserId);

	/**
	 * 获取私聊聊天记录历史
	 * 
	 * @param sessionUserId
	 * @param seqId
	 * @param msgId
	 * @return
	 */
	List<ChatMsg> getPrivateChatMsgHistory(long sessionUserId, long seqId, long msgId);

	/**
	 * 获取私聊聊天记录历史
	 * 
	 * @param msgId
	 * @param minMsgId
	 * @param sessionUserId
	 * @return
	 */
	List<ChatMsg> getPrivateChatMsgHistory(long msgId, long minMsgId, int sessionUserId);

	/**
	 * 获取指定位置的消息(msgId 递减)
	 * 
	 * @param sessionUserId
	 * @param maxMsgId
	 * @return
	 */
	List<ChatMsg> getPrivateChatMsgLimitDesc(long sessionUserId, int maxMsgId);

	/**
	 * 获取新的私聊聊天记录
	 * 
	 * @param msgId
	 * @param sessionUserId
	 * @return
	 */
	List<ChatMsg> getPrivateChatMsgNew(long msgId, long sessionUserId);

	/**
	 * 获取最近和当前用户的私聊列表
	 * 
	 * @return
	 */
	List<RecentUserExt> getRecentPrivateMsgList();
	/**
	 * Team counterpart of getRecentPrivateMsgList, returning the same RecentUserExt type.
	 */
	List<RecentUserExt> getRecentTeamExt();

	/**
	 * 获取未发送成功的消息
	 */
	List<ChatMsg> getSendFailMsgs();

	/**
	 * 保存用户信息
	 * 
	 * @param sessionKey
	 * @param privateChatUserInfo
	 */
	void insertOrUpdateRecentUser(String sessionKey, String privateChatUserInfo);

	/**
	 * 获取私聊用户信息
	 * 
	 * @param sessionUserId
	 */
	String getPrivateChatUserInfo(long sessionUserId);

	/**
	 * 删除某用户，以及对应的消息
	 * 
	 * @param friendId
	 */
	void deleteRecentUser(Long friendId);

	// 根据Id删除在私聊表中的消息
	void deleteSingleUserChatMsg(long id);

	// 获取某一条消息
	ChatMsg getSingleChatMsg(Long msgId, Long toUserId);

	// 根据sessionkey获取群聊消息
	List<ChatMsg> getGroupChatMsgByTopicName(String sessionKey);

	// 根据Id删除群聊信息
	void deleteSingleChatMsg(long id);

	// 根据群id删除群聊信息
	void deleteOneGroupChatMsg(String sessionKey);

	// 根据id删除团队聊天信息
	void deleteSingleTeamChatMsg(long id);

	// 根据团队Id 删除团队聊天消息
	void deleteTeamChatById(int id);

	// 根据sessionkey获取团队聊天消息
	List<ChatMsg> getTeamChatMsgByTopicName(String sessionKey);

	// 获取某一条消息
	ChatMsg getSingleChatMsg(Long msgId, Long userId, int msgType);

	// 获取团队聊天消息
	ChatMsg getTeamChatMsg(Long msgId, Long teamId);

	// 获取所属队伍中新的聊天记录
	List<ChatMsg> getTeamChatMsgNew(long teamId, long msgId);

	// 获取所属队伍的历史记录
	List<ChatMsg> getTeamChatMsgHistory(long teamId, long curMsgMinId, long maxMsgId);

	// 获取指定位置的消息(msgId 递减)
	List<ChatMsg> getTeamChatMsgHistory(long teamId, long curMsgMinId, int maxMsgId);

	// 删除一个月前的消息
	int deleteMsgsBeforeOneMonth();

	// 删除经常选中的贴图
	void removeSticker(String label);

	// 保存经常使用的贴图
	void insertSticker(String label, String data);

	// 更新经常使用的贴图
	void updateSticker(String label, String data);

	// 获取经常使用贴图
	List<String> getStickers();

	// 获取某一条贴图
	String getSingleSticker(String label);

	// 根据具体某一条id号获取私聊消息
	ChatMsg getSingleChatMsg(Long msgId);

	// 对应会话发送信息，获取详细信息
	ChatMsg getSingleGroupChatMsg(Long appTopicName, Long msgId);

	// 对应队伍发送信息，获取详细信息
	ChatMsg getSingleTeamChatMsg(Long msgId, Long teamId);

	//获取指定的团队聊天消息
	ChatMsg getTeamChatMsg(Long msgId);

	/**
	 * 私聊 end
	 */

    /**
     * 公聊房间列表
     */

    /**
     * 保存公聊列表数据
     *
     * @param msgs
     */
    public void savePublicRoomList(List<MessageProto.GeneralMsg> msgs);

    /**
     * 获取公聊列表数据
     *
     * @return
     */
    public List<GroupRoomListRow> getPublicRoomList();

	/**
	 * 增量消息处理
	 */

	/**
	 * 初始化增量库
	 *
     * @param context
	 * @param currUserId
	 */
	void initWhenUserLogin(Context context, long currUserId);

	/**
	 * 退出时释放数据库
	 */
	void uninitWhenUserLogout();

}
