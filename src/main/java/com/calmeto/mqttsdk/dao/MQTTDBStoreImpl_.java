/*
 * Stores the logged-in user's chat data in a per-user SQLite database: chat messages, public room
 * rows, team info and activity, member info, recent private chats, read and temp-id counters, and
 * stickers. Most SQL is handed to the *Dao classes. One shared instance holds the open helper and
 * the current user id. initWhenUserLogin must run first, because getDatabase returns null while
 * the id is 0, and each public method then returns null, 0, false or an empty list, or does
 * nothing. Incoming protocol messages become ChatMsg rows through messageInfo2ChatMsg, which reads
 * static conversation state and also updates recent-user and team rows. uninitWhenUserLogout
 * closes the database and clears the id.
 */
package com.calmeto.mqttsdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.MessageInfoMsg;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.utils.LogUtil;
import com.calmeto.mqttsdk.utils.Null;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.calmeto.mqttsdk.core.MQTTChatType.ChatRoom;
import static com.calmeto.mqttsdk.core.MQTTChatType.GroupChat;
import static com.calmeto.mqttsdk.core.MQTTChatType.PrivateMsg;
import static com.calmeto.mqttsdk.core.MQTTChatType.TeamChat;

public class MQTTDBStoreImpl_ implements MQTTDBStore {

	/**
	 * Eagerly created single instance; the constructor is private, so every caller shares the same
	 * helper, user id and context.
	 */
	private static MQTTDBStoreImpl_ impl = new MQTTDBStoreImpl_();

	public static MQTTDBStoreImpl_ getInstance() {
		return impl;
	}

	/**
	 * Replaced on every login and used by getDatabase to build the helper when it is missing.
	 */
	private Context mContext;

	/**
	 * One hour in milliseconds, 1 * 60 * 60 * 1000 = 3,600,000.
	 */
	final long mOneHour = 1 * 60 * 60 * 1000;

	private MQTTDBStoreImpl_() {}

	/**
	 * Null before the first login and after logout; replaced when a different positive uid logs
	 * in.
	 */
	private MqDbHelper helper;
	/**
	 * A value of 0 means no user is logged in, and getDatabase then returns null.
	 */
	private long mCurrentId;

	/**
	 * Builds a new helper only when none exists, or when a different positive uid arrives; logging
	 * in again with the same uid reuses the open helper. With an existing helper and a uid of 0 or
	 * less, the old helper and id stay, but the static currentUserId still takes the passed uid.
	 * Tables are checked and created on every call.
	 */
	@Override
	public void initWhenUserLogin(Context context, long uid) {
		this.mContext = context;
		// && binds tighter than ||, so this reads helper == null || (mCurrentId != uid && uid >
		// 0). With no helper and uid 0, the id stays 0, no helper is built and getDatabase returns
		// null, so the method stops before creating tables.
		if (helper == null || mCurrentId != uid && uid > 0) {
			this.mCurrentId = uid;
			if (helper != null) {
				// another user logged in: drop the previous user's database helper
				helper.close();
				helper = null;
			}
			getDbHelper(context);
		}
		// messageInfo2ChatMsg compares senders and receivers against this static value to pick the
		// topic and read state.
		MQTTDBStoreImpl_.currentUserId = uid;
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		// Runs on every login, so both a new and an existing database file get the tables the DAOs
		// expect.
		helper.checkAndCreateTable(database);
	}

	/**
	 * Names the database after the user id, for example uid 42 gives "mqtt_im_42_db", so each
	 * user's data lives in its own file. Nothing is built while the id is 0 or a helper already
	 * exists.
	 */
	private void getDbHelper(Context context) {
		if (helper == null && mCurrentId > 0) {
			helper = new MqDbHelper(context, String.format("mqtt_im_%s_db", String.valueOf(mCurrentId)));
		}
	}

	/**
	 * Opens the database on demand through the helper. Exceptions from getWritableDatabase are
	 * printed and leave the result null, so callers treat null as "skip this operation".
	 */
	public SQLiteDatabase getDatabase() {
		if (mCurrentId == 0) {

			return null;
		}
		getDbHelper(mContext);
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ( helper == null) return null;
		return database;
	}

	/**
	 * Clears the id first so later calls get a null database. It then closes the writable database
	 * and the helper and drops the helper, so the next login builds a new one.
	 */
	@Override
	public void uninitWhenUserLogout() {
		mCurrentId = 0;
		if (helper != null) {
			helper.getWritableDatabase().close();
			helper.close();
			helper = null;
		}
	}

	/**
	 * These are static so that the static messageInfo2ChatMsg can read them: toChatUid is the peer
	 * whose messages count as read while the agent reports a private chat, and currentRoomId
	 * becomes the topic of every chat-room message.
	 */
	protected static long toChatUid;
	protected static long currentUserId;
	protected static int currentRoomId;
	protected static int currentGroupId;

	public static void setToChatUid(long toChatUid) {
		MQTTDBStoreImpl_.toChatUid = toChatUid;
	}

	/**
	 * Converts the message and gives it a send time strictly after the newest stored one, so
	 * ordering by send_time keeps it last even when the clock lags. For example, a stored maximum
	 * of 1,000,005 and a clock of 1,000,000 give 1,000,006. Returns null when conversion fails or
	 * no database is open.
	 */
	@Override
	public ChatMsg saveChatMsg(MessageInfoMsg messageInfo) {
		ChatMsg msg = MQTTDBStoreImpl_.messageInfo2ChatMsg(messageInfo);
		if (msg != null) {
			long lastMsgTime = getLastMsgSendTime();
			long sendTime = System.currentTimeMillis();

			if (lastMsgTime > sendTime) {
				msg.setSendTime(lastMsgTime + 1);
			} else {
				msg.setSendTime(sendTime);
			}
			// Storing the tempId as msgId lets updateSendingMsgSuccess and updateSendingMsgFail
			// find the row by tempId later. Saving the same tempId again updates the row instead
			// of adding a second one.
			msg.setMsgId(msg.getTempId());
			SQLiteDatabase database = getDatabase();
			if (database == null) return null;
			if (!ChatMsgDao.checkMsgIsAlreadyHere(database, msg.getMsgId())) {
				ChatMsgDao.insert(database, msg);
			} else {
				ChatMsgDao.update(database, msg);
			}

		}
		return msg;
	}

	/**
	 * MAX yields one row, so the loop reads at most one value; 0 is returned when no database is
	 * open.
	 */
	private long getLastMsgSendTime() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0l;
		String sql = "select max(send_time) from table_chat_message";
		Cursor cursor = database.rawQuery(sql, null);
		long time =0;
		while (cursor.moveToNext()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * Converts each message and drops those that convert to null. Whether the batch is history is
	 * decided from the first message alone: if its send time is at least an hour from now, every
	 * converted message is marked read, including recent ones later in the batch. Returns the
	 * converted list, or null only when a write is needed and no database is open.
	 */
	@Override
	public List<ChatMsg> saveChatMsgSet(List<MessageInfoMsg> msgs) {

		List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
		if (!Null.isEmpty(msgs)) {
			int mainType = 0;
			// Conversion also writes recent-user and team rows, so the first message's side
			// effects run here as well as in the loop.
			ChatMsg firstMsg = MQTTDBStoreImpl_.messageInfo2ChatMsg(msgs.get(0));
			boolean isHistory = checkIsHistory(firstMsg);
			for (MessageInfoMsg msg : msgs) {
				ChatMsg chatMsg = MQTTDBStoreImpl_.messageInfo2ChatMsg(msg);
				if (chatMsg != null) {

					mainType = chatMsg.getMainType();
					if(isHistory)chatMsg.setHasRead(1);
					chatMsgs.add(chatMsg);
				}
			}
			// mainType holds the type of the last converted message. When it is 2 nothing is
			// written, but the converted list is still returned.
			if (!Null.isEmpty(chatMsgs) && mainType != 2) {
				SQLiteDatabase database = getDatabase();
				if (database == null) return null;
				ChatMsgDao.insert(database, chatMsgs);
			}
		}
		return chatMsgs;
	}
	/**
	 * Writes the given message's current fields through ChatMsgDao.update; nothing happens without
	 * a database.
	 */
	@Override
	public void updateSingleChatMsg(ChatMsg chatMsg) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatMsgDao.update(database, chatMsg);
	}
	/**
	 * The absolute difference means a time more than an hour in the future also counts as history.
	 * A difference of exactly 3,600,000 ms qualifies.
	 */
	private boolean checkIsHistory(ChatMsg chatMsg) {
		if(chatMsg==null)return false;
		return Math.abs(chatMsg.getSendTime() - getCurrentTimes()) >= 1 * 60 * 60 * 1000;
	}

	/**
	 * Converts a MessageInfoMsg into a ChatMsg; returns null when sender or receiver is missing.
	 */
	public static ChatMsg messageInfo2ChatMsg(MessageInfoMsg info) {
		// A zero receiver or sender makes the message unusable; callers skip the null result.
		if (info.getReceiverId() == 0 || info.getSenderId() == 0) return null;
		ChatMsg chatMsg = new ChatMsg();
		chatMsg.setTempId(info.getTempId());
		chatMsg.setWriteId(info.getWriteId());
		chatMsg.setMainType(info.getMainType());
		chatMsg.setSonType(info.getSonType());
		chatMsg.setMsgId(info.getMsgId());
		chatMsg.setSenderId(info.getSenderId());
		chatMsg.setReceiverId(info.getReceiverId());
		chatMsg.setBody(info.getBody());
		chatMsg.setSenderInfo(info.getSenderInfo());
		chatMsg.setAppendix(info.getAppendix());
		chatMsg.setSendTime(info.getSendTime());
		// msgIds above 100000 are stored as "success". Smaller ones get "inprogress" when the
		// agent reports a connection, and "fail" otherwise.
		if (info.getMsgId() > 100000) {

			chatMsg.setSendMsgState("success");
		} else {
			chatMsg.setSendMsgState(MQTTAgent.getInstance().isConnected() ? "inprogress" : "fail");
		}

		// set topic name
		if (chatMsg.getMainType() == ChatRoom.getValue()) {

			// The topic comes from the static room id rather than the message, so every room
			// message lands under the current room.
			chatMsg.setTopicName(String.valueOf(currentRoomId));
		} else if (chatMsg.getMainType() == GroupChat.getValue() || chatMsg.getMainType() == MQTTChatType.TeamChat.getValue()) {

			// Group and team messages are filed under their receiver id.
			chatMsg.setTopicName(String.valueOf(info.getReceiverId()));
		} else if (chatMsg.getMainType() == PrivateMsg.getValue()) {
			// The topic of a private message is the other party. With currentUserId 7, sender 9
			// and receiver 7 give "9"; sender 7 and receiver 9 give "9"; sender and receiver both
			// 7 give null.
			if (info.getSenderId() != currentUserId) {
				chatMsg.setTopicName(String.valueOf(info.getSenderId()));
			} else if (info.getReceiverId() != currentUserId) {
				chatMsg.setTopicName(String.valueOf(info.getReceiverId()));
			} else {
				chatMsg.setTopicName(null);
			}
		} else {
			chatMsg.setTopicName(null);
		}

		//set is read
		if (MQTTAgent.getInstance().isPrivateChat() && (chatMsg.getSenderId() == toChatUid || chatMsg.getReceiverId() == toChatUid)) {
			// A message is read when the agent reports a private chat with toChatUid as sender or
			// receiver. Otherwise it is read only if the current user sent it.
			chatMsg.setHasRead(1);
		} else if (chatMsg.getSenderId() == currentUserId) {
			chatMsg.setHasRead(1);
		} else {
			chatMsg.setHasRead(0);
		}

		//set recent user
		if (chatMsg.getMainType() == PrivateMsg.getValue() && (String.valueOf(chatMsg.getSenderId()).equals(chatMsg.getTopicName()))) {

			// An incoming private message (topic equals sender) inserts or refreshes the
			// recent-user row with the sender's info. An outgoing one (topic equals receiver)
			// updates that row's ask flag. These writes happen during conversion, before the
			// message itself is saved.
			getInstance().insertOrUpdateRecentUser(chatMsg.getTopicName(), chatMsg.getSenderInfo());
		} else if (chatMsg.getMainType() == PrivateMsg.getValue() && (String.valueOf(chatMsg.getReceiverId()).equals(chatMsg.getTopicName()))) {
			getInstance().updateRecentUserHasAsk(chatMsg.getTopicName());
		}

		// The media-read flag starts at 0 for every converted message.
		chatMsg.setHasReadMedia(0);
		if (chatMsg.getMainType() == TeamChat.getValue()) {

			// For team messages the topic was set to the receiver id above, so this parses that
			// id. ISRECENT = 1 is what getRecentTeamExt filters on, so the team then shows among
			// recent conversations.
			int teamId = Integer.parseInt(chatMsg.getTopicName());
			getInstance().updateTeamInfoOneFiled(teamId, "ISRECENT", 1);
		}
		return chatMsg;
	}



	/**
	 * Marks the recent-user row for this topic as asked; nothing happens without a database.
	 */
	private void updateRecentUserHasAsk(String topicName) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		RecentUserDao.updateRecentUserHasAsk(database, topicName);
	}

	/**
	 * Finds the row by tempId, as saveChatMsg stored it, and has ChatMsgDao write the server msgId
	 * and "success". Nothing changes when no such row exists.
	 */
	@Override
	public void updateSendingMsgSuccess(long tempId, long msgId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;

		if (ChatMsgDao.checkMsgIsAlreadyHere(database, tempId)) {
			ChatMsgDao.updateSendMsg2Success(database, tempId, msgId, "success");
		}
	}

	/**
	 * Same lookup, but the send time is also passed to the DAO. Returns the DAO's result, or 0
	 * when no database is open or no row has this tempId.
	 */
	@Override
	public long updateSendingMsgSuccess(long tempId, long msgId, long sendTime) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0;
		if (ChatMsgDao.checkMsgIsAlreadyHere(database, tempId)) {
			long result = ChatMsgDao.updateSendMsg2Success(database, tempId, msgId, sendTime, "success");
			return result;
		}
		return 0;
	}

	/**
	 * The int tempId widens to long for the lookup. Only an existing row is set to "fail".
	 */
	@Override
	public void updateSendingMsgFail(int tempId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		if (ChatMsgDao.checkMsgIsAlreadyHere(database, tempId)) {
			ChatMsgDao.updateSendMsg2Fail(database, tempId, "fail");
		}
	}

	/**
	 * The mapping is by position: int params 1 to 6 become room number, tag, index, state, user
	 * count and visitor count; long param 1 becomes the creation time; string params 1 and 2
	 * become name and description. An empty input gives null, not an empty list.
	 */
	private List<GroupRoomListRow> msgSet2List(List<GeneralMsg> list) {
		List<GroupRoomListRow> result = new ArrayList<GroupRoomListRow>();
		for (GeneralMsg msg : list) {
			GroupRoomListRow row = new GroupRoomListRow();
			row.setRoomNo(msg.getIntParam1());
			row.setRoomTag(msg.getIntParam2());
			row.setRoomIndex(msg.getIntParam3());
			row.setRoomState(msg.getIntParam4());
			row.setRoomUserCount(msg.getIntParam5());
			row.setRoomVisitorsCount(msg.getIntParam6());

			row.setRoomCreateTime(msg.getLongParam1());

			row.setRoomName(msg.getStrParam1());
			row.setRoomDescribe(msg.getStrParam2());

			result.add(row);
		}
		if (result.size() > 0) {
			return result;
		}
		return null;
	}

	/**
	 * A null or empty input writes nothing, because msgSet2List gives null for an empty list.
	 */
	@Override
	public void savePublicRoomList(List<GeneralMsg> groupRoomList) {
		if (groupRoomList != null) {
			List<GroupRoomListRow> rows = msgSet2List(groupRoomList);
			if (rows != null && rows.size() > 0) {
				SQLiteDatabase database = getDatabase();
				if (database == null) return;
				GroupRoomListRowDao.savePublicRoomList(database, rows);
			}
		}

	}

	/**
	 * Reads the stored public rooms and logs how many came back.
	 */
	@Override
	public List<GroupRoomListRow> getPublicRoomList() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		List<GroupRoomListRow> list= GroupRoomListRowDao.getPublicRoomList(database);
		LogUtil.d(list.size()+"");
		return list;
	}

	@Override
	public List<ChatMsg> getGroupChatMsgByTopicName(String topicName) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getGroupChatMsgByTopicName(database, topicName);
	}

	/**
	 * Same as getChatMsgNew with the main type fixed to private messages.
	 */
	@Override
	public List<ChatMsg> getPrivateChatMsgNew(long topicName, long msgId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgNew(database, topicName, msgId, PrivateMsg.getValue());
	}

	@Override
	public List<ChatMsg> getChatMsgNew(long topicName, long msgId, int mainType) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgNew(database, topicName, msgId, mainType);
	}

	/**
	 * Delegates to the offset-based history query with the private main type.
	 */
	@Override
	public List<ChatMsg> getPrivateChatMsgHistory(long topicName, long msgId, int offset) {
		return getChatMsgHistory(topicName, msgId, offset, PrivateMsg.getValue());
	}

	@Override
	public List<ChatMsg> getChatMsgHistory(long topicName, long msgId, int offset, int mainType) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgHistory(database, topicName, msgId, offset, mainType);
	}

	/**
	 * Passing a long sendTime selects the ChatMsgDao overload keyed by send time rather than by
	 * offset.
	 */
	@Override
	public List<ChatMsg> getPrivateChatMsgHistory(long topicName, long msgId, long sendTime) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgHistory(database, topicName, msgId, sendTime, PrivateMsg.getValue());
	}

	@Override
	public List<ChatMsg> getPrivateChatMsgLimitDesc(long topicName, int count) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getPrivateChatMsgLimitDesc(database, topicName, count);
	}

	@Override
	public List<ChatMsg> getChatMsgLimitDesc(long topicName, int count, int mainType) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgLimitDesc(database, topicName, count, mainType);
	}

	/**
	 * Marks as read every message where the given uid is sender or receiver, whatever its main
	 * type; the long is formatted as plain digits.
	 */
	@Override
	public void setPrivateChatUnread2read(long topicName) {
		String temp = String.valueOf(topicName);
		executeSqlString(String.format("" +
				"UPDATE table_chat_message \n" +
				"SET HAS_READ = 1 \n" +
				"WHERE SENDER_ID = %s or RECEIVER_ID = %s;",
				temp, temp));
	}

	/**
	 * Compiles and runs a single statement. The statement is closed in finally even when execute
	 * throws, and nothing happens without a database.
	 */
	private void executeSqlString(String sql) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		SQLiteStatement sqlStatement = database.compileStatement(sql);
		try {
			sqlStatement.execute();
		} finally {
			sqlStatement.close();
		}
	}

	@Override
	public void setGroupChatUnread2read(String topicName) {
		// quotes are doubled so the topic name stays inside the SQL string literal
		executeSqlString(String.format("" +
				"UPDATE table_chat_message \n" +
				"SET HAS_READ = 1 \n" +
				"WHERE TOPIC_NAME = '%s';", String.valueOf(topicName).replace("'", "''")));
	}

	@Override
	public void deleteOneGroupChatMsg(String topicName) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatMsgDao.deleteOneGroupChatMsg(database, topicName);
	}

	@Override
	public void deleteSingleChatMsg(long id) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatMsgDao.deleteSingleChatMsg(database, id);
	}

	@Override
	public void deleteSingleUserChatMsg(long userId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatMsgDao.deleteSingleUserChatMsg(database, userId);
	}

	/**
	 * Returns a boxed 0 when no database is open, otherwise the DAO's count.
	 */
	@Override
	public Long getAllPrivateChatUnreadCount() {
		Long count = 0l;
		SQLiteDatabase database = getDatabase();
		if (database == null) return count;
		return ChatMsgDao.getAllPrivateChatUnreadCount(database);
	}

	/**
	 * The DAO receives myUserId for its count; 0 is returned without a database.
	 */
	@Override
	public Long getAllPrivateUnreadNotMeCount(long myUserId) {
		Long count = 0l;
		SQLiteDatabase database = getDatabase();
		if (database == null) return count;
		return ChatMsgDao.getAllPrivateUnreadNotMeCount(database, myUserId);
	}

	@Override
	public ChatMsg getSingleChatMsg(Long id, Long msgId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getSingleChatMsg(database, id, msgId);
	}

	@Override
	public ChatMsg getSingleChatMsg(Long id, Long msgId, int mainType) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getSingleChatMsg(database, id, msgId, mainType);
	}

	@Override
	public ChatMsg getTeamChatMsg(Long teamId, Long msgId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		ChatMsg chatMsg = ChatMsgDao.getTeamChatMsg(database, teamId, msgId);
		return chatMsg;
	}

	@Override
	public ChatMsg getTeamChatMsg(Long tempId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getTeamChatMsg(database, tempId);
	}

	@Override
	public ChatMsg getSingleChatMsg(Long msgId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getSingleChatMsg(database, msgId);
	}

	@Override
	public ChatMsg getSingleGroupChatMsg(Long msgId, Long roomNo) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getSingleGroupChatMsg(database, msgId, roomNo);
	}

	@Override
	public ChatMsg getSingleTeamChatMsg(Long msgId, Long teamId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getSingleTeamChatMsg(database, msgId, teamId);
	}

	/**
	 * True when ChatMsgDao.count finds at least one private message for this send time; the DAO
	 * decides the comparison.
	 */
	@Override
	public boolean hasNewPrivateMsg(long sendTime) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return false;
		return ChatMsgDao.count(database, sendTime, PrivateMsg.getValue()) > 0;
	}

	@Override
	public boolean hasNewMsg(long sendTime, int type) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return false;
		return ChatMsgDao.count(database, sendTime, type) > 0;
	}

	/**
	 * Same as hasNewPrivateMsg, but uses the DAO's history count.
	 */
	@Override
	public boolean hasHistoryPrivateMsg(long sendTime) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return false;
		return ChatMsgDao.countHistory(database, sendTime, PrivateMsg.getValue()) > 0;
	}

	@Override
	public boolean hasHistoryMsg(long sendTime, int type) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return false;
		return ChatMsgDao.countHistory(database, sendTime, type) > 0;
	}

	/**
	 * Returns an empty list rather than null when no database is open. An exception from the DAO
	 * is printed and the empty list is returned.
	 */
	@Override
	public List<TeamInfo> getTeamList() {
		List<TeamInfo> teamInfo = new ArrayList<TeamInfo>();
		try{
			SQLiteDatabase database = getDatabase();
			if (database == null) return teamInfo;
			teamInfo =  TeamInfoDao.getTeamList(database);
		}catch(Exception e){
			e.printStackTrace();
		}
		return teamInfo;
	}

	@Override
	public TeamInfo getTeamInfo(int teamId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		TeamInfo teamInfo = TeamInfoDao.getTeamInfo(database, teamId);
		return teamInfo;
	}

	@Override
	public List<TeamDynamic> getTeamDynamicNewList(long teamId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		List<TeamDynamic> mTeamDynamicList = TeamDynamicDao.getTeamDynamicNewList(database, teamId);
		return mTeamDynamicList;
	}

	@Override
	public List<TeamDynamic> getTeamDynamicHistoryList(long teamId, int offset) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return TeamDynamicDao.getTeamDynamicHistoryList(database, teamId, offset);
	}

	/**
	 * Wraps the protocol message in a TeamInfo and saves it through the TeamInfo overload, so both
	 * paths share one insert.
	 */
	@Override
	public TeamInfo saveTeamInfo(GeneralMsg teamInfo) {
		TeamInfo ti = new TeamInfo(teamInfo);
		return saveTeamInfo(ti);
	}

	@Override
	public TeamInfo saveTeamInfo(TeamInfo teamInfo) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		TeamInfo ti = TeamInfoDao.insert(database, teamInfo);
		return ti;
	}

	/**
	 * Builds the TeamDynamic before opening the database, so the conversion runs even when nothing
	 * gets saved.
	 */
	@Override
	public TeamDynamic saveTeamDynamic(GeneralMsg generalMsg) {
		TeamDynamic teamDynamic = new TeamDynamic(generalMsg);
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		TeamDynamic t = TeamDynamicDao.insert(database, teamDynamic);
		return t;
	}

	/**
	 * Marks every private-type message as read in one UPDATE.
	 */
	@Override
	public void setAllPrivateChatUnread2read() {
		executeSqlString(String.format("" +
				"UPDATE table_chat_message \n" +
				"SET HAS_READ = 1 \n" +
				"WHERE MAIN_TYPE = %d", PrivateMsg.getValue()));
	}

	@Override
	public void saveMemberInfo(GeneralMsg generalMsg) {
		MemberInfo info = MemberInfo.getNewMemberInfo(generalMsg);
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		MemberInfoDao.insert(database, info);
	}

	@Override
	public void deleteAllMemberByGroupId(int teamId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		MemberInfoDao.deleteAll(database, teamId);
	}

	@Override
	public List<ChatMsg> getTeamChatMsgByTopicName(String topicName) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getTeamChatMsgByTopicName(database, topicName);

	}

	/**
	 * The read-id table is used as a single row of four counters: private, group, team and temp
	 * id. The first write inserts that row with the other three counters at 0, and later writes
	 * update only their own column. Values of 0 or below are ignored here, and only here.
	 */
	@Override
	public void updatePrivateChatReadId(long msgNum) {
		if (msgNum <= 0) return;
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		if (ReadidRowDao.count(database) <= 0) {
			ReadidRowDao.insert(database, msgNum, 0, 0, 0);
			return;
		}
		ReadidRowDao.updatePrivate(database, msgNum);
	}

	/**
	 * Unlike the private variant, any value is stored, including 0 or negative.
	 */
	@Override
	public void updateGroupChatReadId(long msgNum) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		if (ReadidRowDao.count(database) <= 0) {
			ReadidRowDao.insert(database, 0, msgNum, 0, 0);
			return;
		}
		ReadidRowDao.updateGroup(database, msgNum);
	}

	@Override
	public long readPrivateChatReadId() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0;
		return ReadidRowDao.readPrivate(database);
	}

	@Override
	public long readGroupChatReadId() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0;
		return ReadidRowDao.readGroup(database);
	}

	/**
	 * Inserts the counter row with only the team counter set when the table is empty; otherwise
	 * updates the team column.
	 */
	@Override
	public void updateTeamChatReadId(long msgNum) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		if (ReadidRowDao.count(database) <= 0) {
			ReadidRowDao.insert(database, 0, 0, msgNum, 0);
			return;
		}
		ReadidRowDao.updateTeamId(database, msgNum);
	}

	@Override
	public long readTeamChatReadId() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0;
		return ReadidRowDao.readTeamId(database);
	}

	/**
	 * Same insert-or-update pattern for the temp-id column; readTempId calls this after each read.
	 */
	@Override
	public void updateTempId(int msgNum) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		if (ReadidRowDao.count(database) <= 0) {
			ReadidRowDao.insert(database, 0, 0, 0, msgNum);
			return;
		}
		ReadidRowDao.updateTemp(database, msgNum);
	}

	/**
	 * Hands out the next temp id and advances the stored counter, so each call uses up one id. A
	 * stored 5 returns 5 and stores 6. A stored 0 or 65536 returns 1 and stores 2. Returns -2 when
	 * no database is open.
	 */
	@Override
	public int readTempId() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return -2;
		int tempId = ReadidRowDao.readTemp(database);
		if (tempId == 0 || tempId > 65535) {
			tempId = 1;
		}
		updateTempId(tempId + 1);
		return tempId;
	}

	/**
	 * Returns null, not an empty list, when no database is open or the recent-user table is empty.
	 * Each row has one conversation's newest message joined with its recent-user data; rows whose
	 * user info is empty are dropped.
	 */
	@Override
	public List<RecentUserExt> getRecentPrivateMsgList() {
		List<RecentUserExt> extList = new ArrayList<RecentUserExt>();
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		long count = RecentUserDao.count(database);
		if (count == 0) return null;
		// Expands to: select *, MAX(send_time), SUM(1-has_read) from table_chat_message INNER JOIN
		// recent_user_list on topic_name = uid, keeping private main type and son_type <= 27,
		// grouped by topic_name and ordered by send_time descending. With MAX, SQLite takes the
		// bare columns from the newest row of each group. SUM(1-has_read) counts unread rows:
		// has_read values 1, 0, 0 give 2.
		String sql = String.format("select *,MAX(%s),SUM(1-%s) from %s INNER JOIN %s\n" +
				"on %s.%s = %s.%s and %s.%s = %d and %s.%s <= %d GROUP BY %s.%s order by %s.%s desc", "send_time", "has_read", "table_chat_message", "recent_user_list",
				"table_chat_message", "topic_name", "recent_user_list", "uid", "table_chat_message", "main_type", PrivateMsg.getValue(), "table_chat_message", "son_type", 27, "table_chat_message", "topic_name", "table_chat_message", "send_time");
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			RecentUserExt ext = new RecentUserExt();
			setRecentUserExt(cursor, ext);
			if (!TextUtils.isEmpty(ext.getUserInfo())) {
				extList.add(ext);
			}
		}
		cursor.close();
		return extList;
	}

	/**
	 * Columns are looked up by name in the joined row, so a column renamed in either table would
	 * break the lookup.
	 */
	private void setRecentUserExt(Cursor cursor, RecentUserExt ext) {

		ext.setSonType(cursor.getInt(cursor.getColumnIndex("SON_TYPE")));//chat msg info
		ext.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
		ext.setAppendix(cursor.getString(cursor.getColumnIndex("APPENDIX")));
		ext.setSendTime(cursor.getLong(cursor.getColumnIndex("SEND_TIME")));
		ext.setSendMsgState(cursor.getString(cursor.getColumnIndex("SEND_MSG_STATE")));
		ext.setTopicName(cursor.getString(cursor.getColumnIndex("TOPIC_NAME")));//topicName

		ext.setUserInfo(cursor.getString(cursor.getColumnIndex("USER_INFO")));//recentuser info
		ext.setHasAsk(cursor.getInt(cursor.getColumnIndex("HAS_ASK")));
		// The aggregate column is named by its literal expression text, so this string must match
		// the SELECT list exactly.
		ext.setUnReadCount(cursor.getInt(cursor.getColumnIndex("SUM(1-has_read)")));
		ext.setRecentType(0);
	}

	@Override
	public void insertOrUpdateRecentUser(String topicName, String senderInfo) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		RecentUserDao.insertOrUpdateRecentUser(database, topicName, senderInfo);
	}

	@Override
	public void deleteRecentUser(Long topicName) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		RecentUserDao.deleteRecentUser(database, topicName);
	}

	/**
	 * Returns null when no database is open, and otherwise one entry per team: its newest message
	 * joined with its team row. The query keeps team messages with the listed son types and teams
	 * whose ISRECENT is 1, the flag messageInfo2ChatMsg sets.
	 */
	@Override
	public List<RecentUserExt> getRecentTeamExt() {
		List<RecentUserExt> extList = new ArrayList<RecentUserExt>();
		// The join key is table_chat_message.topic_name = table_team_info.TEAMID. Grouping by
		// topic_name with MAX(send_time) gives one row per team, and rows are ordered newest
		// first.
		String sql = String.format("select *,MAX(%s),SUM(1-%s) from %s INNER JOIN %s\n" +
				"on %s.%s = %s.%s and %s.%s = %d  and %s.%s in ( 0, 1, 2, 9, 15 , 20) and %s.%s = %d GROUP BY %s.%s order by %s.%s desc", "send_time", "has_read", "table_chat_message", "table_team_info",
				"table_chat_message", "topic_name", "table_team_info", "TEAMID", "table_chat_message", "main_type", TeamChat.getValue(), "table_chat_message", "son_type", "table_team_info", "ISRECENT", 1, "table_chat_message", "topic_name", "table_chat_message", "send_time");
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			RecentUserExt ext = new RecentUserExt();
			setRecentTeamExt(cursor, ext);
			extList.add(ext);
		}
		cursor.close();
		return extList;
	}

	/**
	 * Combines the newest message's fields with the team's name, avatar, remind flag and creator
	 * from the joined team row.
	 */
	private void setRecentTeamExt(Cursor cursor, RecentUserExt ext) {

		ext.setSonType(cursor.getInt(cursor.getColumnIndex("SON_TYPE")));//chat msg info
		ext.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
		ext.setAppendix(cursor.getString(cursor.getColumnIndex("APPENDIX")));
		ext.setSendTime(cursor.getLong(cursor.getColumnIndex("SEND_TIME")));
		ext.setSendMsgState(cursor.getString(cursor.getColumnIndex("SEND_MSG_STATE")));
		ext.setTopicName(cursor.getString(cursor.getColumnIndex("TOPIC_NAME")));
		ext.setLastSenderInfo(cursor.getString(cursor.getColumnIndex("SENDER_INFO")));

		ext.setTeamName(cursor.getString(cursor.getColumnIndex("TEAMNAME")));
		ext.setTeamAvatar(cursor.getString(cursor.getColumnIndex("TEAMAVATAR")));
		// Type 1 marks a team entry; setRecentUserExt uses 0 for private chats.
		ext.setRecentType(1);
		ext.setIsNeedRemind(cursor.getInt(cursor.getColumnIndex("ISNEEDREMIND")));
		ext.setTeamCreatorId(cursor.getInt(cursor.getColumnIndex("CREATORUID")));
		ext.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unReadMsgCount")));
	}

	/**
	 * Returns the current instant in epoch milliseconds; the locale does not change the instant.
	 */
	private Long getCurrentTimes() {
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		Date curDate = cal.getTime();
		return curDate.getTime();
	}

	@Override
	public void deleteTeamInfoById(int teamId) {
		SQLiteDatabase database = getDatabase();
		if (database ==null) return;
		TeamInfoDao.deleteByTeamId(database, teamId);
	}

	@Override
	public void deleteAllTeamInfo() {
		SQLiteDatabase database = getDatabase();
		if (database ==null) return;
		TeamInfoDao.deleteAllTeam(database);
	}

	@Override
	public void updateOperateJoin(TeamDynamic teamDynamic) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		TeamDynamicDao.updateOperateJoin(database, teamDynamic);
	}

	/**
	 * The id is passed to ChatMsgDao.count with the team main type; true when the count is
	 * positive.
	 */
	@Override
	public boolean hasNewTeamMsg(long id) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return false;
		return ChatMsgDao.count(database, id, TeamChat.getValue()) > 0;
	}

	@Override
	public boolean hasHistoryTeamMsg(long id) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return false;
		return ChatMsgDao.countHistory(database, id, TeamChat.getValue()) > 0;
	}

	@Override
	public List<ChatMsg> getTeamChatMsgNew(long topicName, long msgId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgNew(database, topicName, msgId, TeamChat.getValue());
	}

	@Override
	public List<ChatMsg> getTeamChatMsgHistory(long topicName, long msgId, int offset) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgHistory(database, topicName, msgId, offset, TeamChat.getValue());
	}

	@Override
	public List<ChatMsg> getTeamChatMsgHistory(long topicName, long msgId, long sendTime) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getChatMsgHistory(database, topicName, msgId, sendTime, TeamChat.getValue());
	}

	@Override
	public void deleteTeamChatById(int teamId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatMsgDao.deleteTeamChatById(database, teamId);
	}

	@Override
	public void deleteAllTeamChat() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatMsgDao.deleteAllTeamChat(database);
	}

	@Override
	public void deleteSingleTeamChatMsg(long id) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatMsgDao.deleteSingleTeamChat(database, id);
	}

	@Override
	public void updateTeamCreateByMySelf(String teamId, long currentId) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		TeamInfoDao.updateTeamInfoCreateMySelf(database, teamId, currentId);
	}

	@Override
	public void updateTeamCanAnonymous(int teamId, int canAnonymous) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		TeamInfoDao.updateTeamInfoCanAnonymous(database, teamId, canAnonymous);
	}

	@Override
	public void updateTeamIsNeedRemind(int teamId, int isNeedRemind) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		TeamInfoDao.updateTeamInfoIsNeedRemind(database, teamId, isNeedRemind);
	}

	/**
	 * The field name goes to the DAO as a column name, for example "ISRECENT" from
	 * messageInfo2ChatMsg.
	 */
	@Override
	public void updateTeamInfoOneFiled(int teamId, String filedName, int value) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		TeamInfoDao.updateTeamInfoOneFiled(database, teamId, filedName, value);
	}

	@Override
	public void updateTeamInfo(TeamInfo teamInfo) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		TeamInfoDao.updateTeamInfo(database, teamInfo);
	}

	@Override
	public long getSingleUserPrivateUnread(long id) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0l;
		return ChatMsgDao.getSingleUserPrivateUnread(database, id);
	}

	@Override
	public String getPrivateChatUserInfo(long id) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return RecentUserDao.getUserInfo(database, id);
	}

	@Override
	public void setAllTeamMsg2Read() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		TeamInfoDao.setAllTeamMsg2Read(database);
	}

	@Override
	public long getAllTeamMsgUnreadCount() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0l;
		return TeamInfoDao.getAllTeamMsgUnreadCount(database);
	}

	/**
	 * Returns the DAO's count of removed messages, or 0 when no database is open.
	 */
	@Override
	public int deleteMsgsBeforeOneMonth() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return 0;
		return ChatMsgDao.deleteMsgsBeforeOneMonth(database);
	}

	/**
	 * Sticker rows are keyed by uri; insertSticker, updateSticker, removeSticker and
	 * getSingleSticker all address a sticker by it.
	 */
	@Override
	public void insertSticker(String uri, String stickerInfo) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatStickerDao.insert(database, uri, stickerInfo);
	}

	@Override
	public void updateSticker(String uri, String stickerInfo) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatStickerDao.update(database, uri, stickerInfo);
	}

	@Override
	public void removeSticker(String uri) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return;
		ChatStickerDao.remove(database, uri);
	}

	@Override
	public List<String> getStickers() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatStickerDao.getDatas(database);
	}

	@Override
	public String getSingleSticker(String uri) {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatStickerDao.getSingleData(database, uri);
	}

	/**
	 * Returns the DAO's list of latest messages for the recent view, or null without a database.
	 */
	@Override
	public List<ChatMsg> getLastMsgListForRecent() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getLastMsgListForRecent(database);
	}
	/**
	 * Returns the messages the DAO selects as failed sends, or null without a database.
	 */
	@Override
	public List<ChatMsg> getSendFailMsgs() {
		SQLiteDatabase database = getDatabase();
		if (database == null) return null;
		return ChatMsgDao.getSendFailMsgs(database);
	}


}
