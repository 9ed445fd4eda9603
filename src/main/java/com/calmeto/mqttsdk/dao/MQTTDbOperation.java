/*
 * Routes every MQTTDBStore call of the SDK to one delegate store, chosen at runtime. The delegate
 * is either the store passed to registerDBOperation or, if none was registered, the
 * MQTTDBStoreImpl_ instance, which checkDbInit picks lazily the first time it finds no delegate. A
 * login flag, set by initWhenUserLogin and cleared by uninitWhenUserLogout, gates the saves, the
 * send-status updates and a few reads: before login these return null, 0 or nothing. Most other
 * methods pass straight to the delegate without that check. The room, user and group ids live in
 * static fields of MQTTDBStoreImpl_, not in this object, so they are shared whichever delegate is
 * registered.
 */
package com.calmeto.mqttsdk.dao;

import android.content.Context;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.utils.Null;

import java.util.List;

public class MQTTDbOperation implements MQTTDBStore {

	/**
	 * Created eagerly, and the constructor is private, so every caller shares this one delegate
	 * and this one login flag.
	 */
	private static final MQTTDbOperation INSTANCE = new MQTTDbOperation();

	/**
	 * Null until registerDBOperation or the first checkDbInit runs. The methods that skip
	 * checkDbInit dereference it directly, so one of those must have run before them or they throw
	 * NullPointerException.
	 */
	private MQTTDBStore mMQTTDBStore;
	/**
	 * True only between initWhenUserLogin and uninitWhenUserLogout. While it is false, the guarded
	 * methods return without touching the delegate.
	 */
	private boolean needStoreData = false;

	public static MQTTDbOperation getInstance() {
		return INSTANCE;
	}

	private MQTTDbOperation() {
	}

	/**
	 * Stored as an int in a static field of MQTTDBStoreImpl_ and widened to long when
	 * getCurrentRoomId reads it back. For example, setting 42 reads back as 42L.
	 */
	public void setCurrentRoomId(int roomId) {
		MQTTDBStoreImpl_.currentRoomId = roomId;
	}

	public long getCurrentRoomId() {
		return MQTTDBStoreImpl_.currentRoomId;
	}

	/**
	 * This class has no setter for this value, so it reports whatever MQTTDBStoreImpl_.toChatUid
	 * currently holds.
	 */
	public long getToChatUid() {
		return MQTTDBStoreImpl_.toChatUid;
	}

	public void setUserId(long uid) {
		MQTTDBStoreImpl_.currentUserId = uid;
	}

	public long getUserId() {
		return MQTTDBStoreImpl_.currentUserId;
	}

	public int getCurrentGroupId() {
		return MQTTDBStoreImpl_.currentGroupId;
	}

	public void setCurrentGroupId(int currentGroupId) {
		MQTTDBStoreImpl_.currentGroupId = currentGroupId;
	}


	/**
	 * Replaces the delegate at any time, including after the default has been picked. Passing null
	 * lets the next checkDbInit fall back to the default instance again.
	 */
	public void registerDBOperation(MQTTDBStore dbOperation) {
		mMQTTDBStore = dbOperation;
	}

	/**
	 * Returns this wrapper rather than the delegate, so calls made through the result still pass
	 * the login checks.
	 */
	public MQTTDBStore initDefault() {
		checkDbInit();
		return this;
	}

	/**
	 * Fills the delegate only when it is null, so a registered store is never replaced here. The
	 * result is the login flag, not whether a store exists: before login it still picks the
	 * default store but returns false.
	 */
	private boolean checkDbInit() {
		if (Null.isNull(mMQTTDBStore)) {
			mMQTTDBStore = MQTTDBStoreImpl_.getInstance();
		}
		return needStoreData;
	}

	@Override
	public void initWhenUserLogin(Context context, long uid) {
		// The flag must be set before the check. In the opposite order the check would return
		// false and the login would never reach the delegate.
		needStoreData = true;
		if (!checkDbInit()) return;
		mMQTTDBStore.initWhenUserLogin(context, uid);
	}

	@Override
	public void uninitWhenUserLogout() {
		// The check runs while the flag is still true, so a logout reaches the delegate. If the
		// user is not logged in, it returns without touching the store. The flag is cleared before
		// the delegate call, so guarded calls return early from then on.
		if (!checkDbInit()) return;
		needStoreData = false;
		mMQTTDBStore.uninitWhenUserLogout();
	}

	@Override
	public ChatMsg saveChatMsg(MessageProto.MessageInfoMsg chatMsg) {
		// Before login this returns null without saving anything. Otherwise it returns whatever
		// the delegate produced for the saved message.
		if (!checkDbInit()) return null;
		return mMQTTDBStore.saveChatMsg(chatMsg);
	}

	@Override
	public List<ChatMsg> saveChatMsgSet(List<MessageProto.MessageInfoMsg> chatMsgList) {
		if (!checkDbInit()) return null;
		return mMQTTDBStore.saveChatMsgSet(chatMsgList);
	}

	/**
	 * Unlike the methods around it, this has no login check, so the update reaches the delegate
	 * even when logged out.
	 */
	@Override
	public void updateSingleChatMsg(ChatMsg msg) {
		mMQTTDBStore.updateSingleChatMsg(msg);
	}

	@Override
	public void updateSendingMsgSuccess(long tempId, long realId) {
		if (!checkDbInit()) return;
		mMQTTDBStore.updateSendingMsgSuccess(tempId, realId);
	}

	@Override
	public long updateSendingMsgSuccess(long tempId, long realId, long uid) {
		// Before login this returns 0 and skips the delegate. After login it returns the
		// delegate's value.
		if (!checkDbInit()) return 0;
		return mMQTTDBStore.updateSendingMsgSuccess(tempId, realId, uid);
	}

	@Override
	public void updateSendingMsgFail(int tempId) {
		if (!checkDbInit()) return;
		mMQTTDBStore.updateSendingMsgFail(tempId);
	}

	/**
	 * The body is empty, so the call never reaches the delegate.
	 */
	@Override
	public void updateTempId(int tempId) {
	}

	@Override
	public void savePublicRoomList(List<MessageProto.GeneralMsg> chatMsgList) {
		if (!checkDbInit()) return;
		mMQTTDBStore.savePublicRoomList(chatMsgList);
	}

	@Override
	public List<GroupRoomListRow> getPublicRoomList() {
		if (!checkDbInit()) return null;
		return mMQTTDBStore.getPublicRoomList();
	}

	@Override
	public List<ChatMsg> getGroupChatMsgByTopicName(String topicName) {
		if (!checkDbInit()) return null;
		return mMQTTDBStore.getGroupChatMsgByTopicName(topicName);
	}

	@Override
	public List<ChatMsg> getPrivateChatMsgNew(long currentUid, long readId) {
		// From here on, most methods skip checkDbInit. They reach the delegate whatever the login
		// flag says, but they need a delegate to already be set.
		return mMQTTDBStore.getPrivateChatMsgNew(currentUid, readId);
	}

	@Override
	public List<ChatMsg> getChatMsgNew(long myId, long readId, int postType) {
		return mMQTTDBStore.getChatMsgNew(myId, readId, postType);
	}

	@Override
	public List<ChatMsg> getPrivateChatMsgHistory(long myId, long chatId, int limit) {
		return mMQTTDBStore.getPrivateChatMsgHistory(myId, chatId, limit);
	}

	@Override
	public List<ChatMsg> getChatMsgHistory(long myId, long chatId, int postType, int limit) {
		return mMQTTDBStore.getChatMsgHistory(myId, chatId, postType, limit);
	}

	@Override
	public List<ChatMsg> getPrivateChatMsgHistory(long myId, long uid, long msgId) {
		return mMQTTDBStore.getPrivateChatMsgHistory(myId, uid, msgId);
	}

	@Override
	public List<ChatMsg> getPrivateChatMsgLimitDesc(long uid, int limit) {
		return mMQTTDBStore.getPrivateChatMsgLimitDesc(uid, limit);
	}

	@Override
	public List<ChatMsg> getChatMsgLimitDesc(long myId, int postType, int limit) {
		return mMQTTDBStore.getChatMsgLimitDesc(myId, postType, limit);
	}

	@Override
	public void setPrivateChatUnread2read(long uid) {
		mMQTTDBStore.setPrivateChatUnread2read(uid);
	}

	@Override
	public void setGroupChatUnread2read(String topicName) {
		mMQTTDBStore.setGroupChatUnread2read(topicName);
	}

	@Override
	public void deleteOneGroupChatMsg(String topicName) {
		mMQTTDBStore.deleteOneGroupChatMsg(topicName);
	}

	@Override
	public void updatePrivateChatReadId(long readId) {
		mMQTTDBStore.updatePrivateChatReadId(readId);
	}

	@Override
	public void updateGroupChatReadId(long readId) {
		mMQTTDBStore.updateGroupChatReadId(readId);
	}

	@Override
	public long readGroupChatReadId() {
		return mMQTTDBStore.readGroupChatReadId();
	}

	@Override
	public void updateTeamChatReadId(long readId) {
		mMQTTDBStore.updateTeamChatReadId(readId);
	}

	@Override
	public long readTeamChatReadId() {
		return mMQTTDBStore.readTeamChatReadId();
	}

	@Override
	public long readPrivateChatReadId() {
		return mMQTTDBStore.readPrivateChatReadId();
	}

	@Override
	public int readTempId() {
		return mMQTTDBStore.readTempId();
	}

	@Override
	public List<RecentUserExt> getRecentPrivateMsgList() {
		return mMQTTDBStore.getRecentPrivateMsgList();
	}

	@Override
	public void deleteSingleChatMsg(long msgId) {
		mMQTTDBStore.deleteSingleChatMsg(msgId);
	}

	@Override
	public void deleteSingleUserChatMsg(long uid) {
		// There are three steps in a fixed order. First the recent-user entry is removed through
		// this class's deleteRecentUser, with uid boxed to Long. Then MQTTAgent is asked to
		// deleteUserAllPrivateMsg. Last, the delegate deletes the stored messages. None of the
		// steps checks login.
		deleteRecentUser(uid);
		MQTTAgent.getInstance().deleteUserAllPrivateMsg(uid);
		mMQTTDBStore.deleteSingleUserChatMsg(uid);
	}

	@Override
	public Long getAllPrivateChatUnreadCount() {
		return mMQTTDBStore.getAllPrivateChatUnreadCount();
	}

	@Override
	public Long getAllPrivateUnreadNotMeCount(long myUid) {
		return mMQTTDBStore.getAllPrivateUnreadNotMeCount(myUid);
	}

	@Override
	public void insertOrUpdateRecentUser(String user, String unread) {
		mMQTTDBStore.insertOrUpdateRecentUser(user, unread);
	}

	@Override
	public void deleteRecentUser(Long uid) {
		mMQTTDBStore.deleteRecentUser(uid);
	}

	@Override
	public ChatMsg getSingleChatMsg(Long uid, Long attachMsgId) {
		return mMQTTDBStore.getSingleChatMsg(uid, attachMsgId);
	}

	@Override
	public ChatMsg getSingleChatMsg(Long userId, Long msgId, int postType) {
		return mMQTTDBStore.getSingleChatMsg(userId,msgId,postType);
	}

	@Override
	public ChatMsg getTeamChatMsg(Long teamId, Long msgId) {
		return mMQTTDBStore.getTeamChatMsg(teamId, msgId);
	}

	@Override
	public ChatMsg getSingleChatMsg(Long attachMsgId) {
		return mMQTTDBStore.getSingleChatMsg(attachMsgId);
	}

	@Override
	public ChatMsg getSingleGroupChatMsg(Long groupId, Long attachMsgId) {
		return mMQTTDBStore.getSingleGroupChatMsg(groupId, attachMsgId);
	}

	@Override
	public ChatMsg getSingleTeamChatMsg(Long teamId, Long attachMsgId) {
		return mMQTTDBStore.getSingleTeamChatMsg(teamId, attachMsgId);
	}

	@Override
	public ChatMsg getTeamChatMsg(Long attachMsgId) {
		return mMQTTDBStore.getTeamChatMsg(attachMsgId);
	}

	@Override
	public boolean hasNewPrivateMsg(long otherId) {
		return mMQTTDBStore.hasNewPrivateMsg(otherId);
	}

	@Override
	public boolean hasNewMsg(long otherId, int postType) {
		return mMQTTDBStore.hasNewMsg(otherId, postType);
	}

	@Override
	public boolean hasHistoryPrivateMsg(long otherId) {
		return mMQTTDBStore.hasHistoryPrivateMsg(otherId);
	}

	@Override
	public boolean hasHistoryMsg(long otherId, int postType) {
		return mMQTTDBStore.hasHistoryMsg(otherId, postType);
	}

	@Override
	public List<TeamInfo> getTeamList() {
		return mMQTTDBStore.getTeamList();
	}

	@Override
	public TeamInfo getTeamInfo(int teamId) {
		return mMQTTDBStore.getTeamInfo(teamId);
	}

	@Override
	public List<TeamDynamic> getTeamDynamicNewList(long readId) {
		return mMQTTDBStore.getTeamDynamicNewList(readId);
	}

	@Override
	public List<TeamDynamic> getTeamDynamicHistoryList(long startId, int limit) {
		return mMQTTDBStore.getTeamDynamicHistoryList(startId, limit);
	}

	@Override
	public TeamInfo saveTeamInfo(MessageProto.GeneralMsg teamInfo) {
		return mMQTTDBStore.saveTeamInfo(teamInfo);
	}

	@Override
	public TeamInfo saveTeamInfo(TeamInfo teamInfo) {
		return mMQTTDBStore.saveTeamInfo(teamInfo);
	}

	@Override
	public TeamDynamic saveTeamDynamic(MessageProto.GeneralMsg teamDynamic) {
		return mMQTTDBStore.saveTeamDynamic(teamDynamic);
	}

	@Override
	public void setAllPrivateChatUnread2read() {
		mMQTTDBStore.setAllPrivateChatUnread2read();
	}

	@Override
	public void saveMemberInfo(MessageProto.GeneralMsg generalMsg) {
		mMQTTDBStore.saveMemberInfo(generalMsg);
	}

	@Override
	public void deleteAllMemberByGroupId(int groupId) {
		mMQTTDBStore.deleteAllMemberByGroupId(groupId);
	}


	@Override
	public List<ChatMsg> getTeamChatMsgByTopicName(String topicName) {
		return mMQTTDBStore.getTeamChatMsgByTopicName(topicName);
	}

	@Override
	public void deleteTeamInfoById(int teamId) {
		mMQTTDBStore.deleteTeamInfoById(teamId);
	}

	@Override
	public void deleteAllTeamInfo() {
		mMQTTDBStore.deleteAllTeamInfo();
	}

	@Override
	public void updateOperateJoin(TeamDynamic teamDynamic) {
		mMQTTDBStore.updateOperateJoin(teamDynamic);
	}

	@Override
	public boolean hasNewTeamMsg(long startId) {
		return mMQTTDBStore.hasNewTeamMsg(startId);
	}

	@Override
	public boolean hasHistoryTeamMsg(long startId) {
		return mMQTTDBStore.hasHistoryTeamMsg(startId);
	}

	@Override
	public List<ChatMsg> getTeamChatMsgNew(long teamId, long readId) {
		return mMQTTDBStore.getTeamChatMsgNew(teamId, readId);
	}

	@Override
	public List<ChatMsg> getTeamChatMsgHistory(long teamId, long chatId, int limit) {
		return mMQTTDBStore.getTeamChatMsgHistory(teamId, chatId, limit);
	}

	@Override
	public List<ChatMsg> getTeamChatMsgHistory(long teamId, long msgId, long sendTime) {
		return mMQTTDBStore.getTeamChatMsgHistory(teamId, msgId, sendTime);
	}

	@Override
	public void deleteTeamChatById(int teamId) {
		mMQTTDBStore.deleteTeamChatById(teamId);
	}

	@Override
	public void deleteSingleTeamChatMsg(long parseLong) {
		mMQTTDBStore.deleteSingleTeamChatMsg(parseLong);
	}

	@Override
	public void deleteAllTeamChat() {
		mMQTTDBStore.deleteAllTeamChat();
	}


	@Override
	public void updateTeamCreateByMySelf(String teamName, long parseLong) {
		mMQTTDBStore.updateTeamCreateByMySelf( teamName,  parseLong);
	}

	@Override
	public void updateTeamCanAnonymous(int teamId, int canAnonymous) {
		mMQTTDBStore.updateTeamCanAnonymous(teamId, canAnonymous);
	}

	@Override
	public void updateTeamIsNeedRemind(int teamId, int flag) {
		mMQTTDBStore.updateTeamIsNeedRemind(teamId,flag);
	}

	@Override
	public void updateTeamInfoOneFiled(int teamId, String filedName, int value) {
		mMQTTDBStore.updateTeamInfoOneFiled(teamId,filedName,value);
	}

	@Override
	public void updateTeamInfo(TeamInfo info) {
		mMQTTDBStore.updateTeamInfo(info);
	}

	@Override
	public List<RecentUserExt> getRecentTeamExt() {
		return mMQTTDBStore.getRecentTeamExt();
	}

	@Override
	public long getSingleUserPrivateUnread(long mySuid) {
		return mMQTTDBStore.getSingleUserPrivateUnread(mySuid);
	}

	@Override
	public String getPrivateChatUserInfo(long parseLong) {
		return mMQTTDBStore.getPrivateChatUserInfo(parseLong);
	}

	@Override
	public void setAllTeamMsg2Read() {
		mMQTTDBStore.setAllTeamMsg2Read();
	}

	@Override
	public long getAllTeamMsgUnreadCount() {
		return mMQTTDBStore.getAllTeamMsgUnreadCount();
	}

	@Override
	public int deleteMsgsBeforeOneMonth() {
		return mMQTTDBStore.deleteMsgsBeforeOneMonth();
	}

	@Override
	public void insertSticker(String key, String value) {
		mMQTTDBStore.insertSticker(key,value);
	}

	@Override
	public void updateSticker(String key, String value) {
		mMQTTDBStore.updateSticker(key,value);
	}

	@Override
	public void removeSticker(String key) {
		mMQTTDBStore.removeSticker(key);
	}

	@Override
	public List<String> getStickers() {
		return mMQTTDBStore.getStickers();
	}

	@Override
	public String getSingleSticker(String key) {
		return mMQTTDBStore.getSingleSticker(key);
	}

	@Override
	public List<ChatMsg> getLastMsgListForRecent() {
		return mMQTTDBStore.getLastMsgListForRecent();
	}

	@Override
	public List<ChatMsg> getSendFailMsgs() {
		return mMQTTDBStore.getSendFailMsgs();
	}


}
