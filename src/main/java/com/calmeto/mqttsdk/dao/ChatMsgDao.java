package com.calmeto.mqttsdk.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.utils.Null;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMsgDao{

	public static final String TABLENAME = "table_chat_message" ;
	
	public static void createTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE "
				+ ("IF NOT EXISTS ")
				+ TABLENAME
				+ " (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TEMP_ID\" INTEGER,\"MSG_ID\" INTEGER UNIQUE ,\"WRITE_ID\" INTEGER,\"MAIN_TYPE\" INTEGER,\"SON_TYPE\" INTEGER,\"SENDER_ID\" INTEGER,\"RECEIVER_ID\" INTEGER,\"BODY\" TEXT,\"SENDER_INFO\" TEXT,\"APPENDIX\" TEXT,\"SEND_TIME\" INTEGER,\"SEND_MSG_STATE\" TEXT,\"TOPIC_NAME\" TEXT,\"HAS_READ\" INTEGER,\"HAS_READMEDIA\" INTEGER);");
	}
	
	/**
	 * 插入聊天数据
	 * @param db
	 * @param msgs
	 */
	public static void insert(SQLiteDatabase db,List<ChatMsg> msgs){
		SQLiteStatement stat = db.compileStatement(getInsertSql().toString());
		db.beginTransaction();
		try {
			if(msgs.size() > 0){
				for (ChatMsg msg : msgs) {
					if(!checkMsgIsAlreadyHere(db,msg.getMsgId())){
						bindValue(msg,stat);
						stat.executeInsert();
					}
				}
				
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 插入一条聊天数据
	 * @param db
	 * @param msg
	 */
	public static void insert(SQLiteDatabase db,ChatMsg msg){
		SQLiteStatement stat = db.compileStatement(getInsertSql().toString());
		db.beginTransaction();
		try {
			if(!checkMsgIsAlreadyHere(db,msg.getMsgId())){
				bindValue(msg,stat);
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}
	
	private static StringBuffer getInsertSql(){
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ").append(TABLENAME).append("(");
		sql.append("TEMP_ID,MSG_ID,WRITE_ID,MAIN_TYPE,SON_TYPE,SENDER_ID,RECEIVER_ID,BODY,SENDER_INFO,APPENDIX,SEND_TIME,SEND_MSG_STATE,TOPIC_NAME,HAS_READ,HAS_READMEDIA) ");
		sql.append(" VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		return sql;
		
	}
	
	private static void bindValue(ChatMsg t,SQLiteStatement stat){
		stat.bindLong(1, t.getTempId());
		stat.bindLong(2, t.getMsgId());
		stat.bindLong(3, t.getWriteId());
		stat.bindLong(4, t.getMainType());
		stat.bindLong(5, t.getSonType());
		stat.bindLong(6, t.getSenderId());
		stat.bindLong(7, t.getReceiverId());
		stat.bindString(8, t.getBody());
		stat.bindString(9, t.getSenderInfo() );
		stat.bindString(10, t.getAppendix());
		stat.bindLong(11, t.getSendTime());
		stat.bindString(12, t.getSendMsgState());
		stat.bindString(13, t.getTopicName() != null ? t.getTopicName() : "");
		stat.bindLong(14, t.getHasRead());
		stat.bindLong(15, t.getHasReadMedia());
	}
	
	/**
	 * 根据临时id，获取一条消息
	 * @param db
	 * @param tempId
	 * @return
	 */
	public static ChatMsg getSingleMsg(SQLiteDatabase db,long tempId){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where temp_id = ").append(tempId);
		return getSingle(db,sql);
	}
	
	private static ChatMsg getSingle(Cursor cursor) {
		ChatMsg c = new ChatMsg();
		c.setId(cursor.getLong(0));
		c.setTempId(cursor.getInt(1));
		c.setMsgId(cursor.getLong(2));
		c.setWriteId(cursor.getLong(3));
		c.setMainType(cursor.getInt(4));
		c.setSonType(cursor.getInt(5));
		c.setSenderId(cursor.getLong(6));
		c.setReceiverId(cursor.getLong(7));
		c.setBody(cursor.getString(8));
		c.setSenderInfo(cursor.getString(9));
		c.setAppendix(cursor.getString(10));
		c.setSendTime(cursor.getLong(11));
		c.setSendMsgState(cursor.getString(12));
		c.setTopicName(cursor.getString(13));
		c.setHasRead(cursor.getInt(14));
		c.setHasReadMedia(cursor.getInt(15));
		return c;
	}
	
	/**
	 * 检查消息是否已经存在
	 * @param db
	 * @param msgId
	 * @return
	 */
	public static boolean checkMsgIsAlreadyHere(SQLiteDatabase db,long msgId){
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from ").append(TABLENAME).append(" where MSG_ID = ").append(msgId);
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while(cursor.moveToNext()){
			if(cursor.getInt(0) > 0){
				cursor.close();
				return true;
			}
			
		}
		cursor.close();
		return false;
	}
	
	/**
	 * 将发送中的消息更新为发送成功
	 * @param db
	 * @param tempId
	 */
	public static void updateSendMsg2Success(SQLiteDatabase db,long tempId,long msgId,String sendMsgState){
		// 服务器返回的msgId本地已存在时不更新MSG_ID
		StringBuffer sql = new StringBuffer();
		if(msgId > 0){
			sql.append("update ").append(TABLENAME).append(" set TEMP_ID = ").append(-1);
			if(!checkMsgIsAlreadyHere(db,msgId)){
				sql.append(",MSG_ID = ").append(msgId);
			}
			sql.append(",SEND_MSG_STATE ='").append(escapeSql(sendMsgState))
			.append("'").append(" where TEMP_ID = ").append(tempId);
			myExecSql(db, sql.toString());
		}
	}
	
	/**
	 * 修改未成功的消息为发送失败的状态
	 * @param db
	 * @param msgId
	 */
	public static void updateSendMsg2Fail(SQLiteDatabase db,long msgId,String sendMsgState){
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append(TABLENAME).append(" set SEND_MSG_STATE ='").append(escapeSql(sendMsgState))
		.append("'").append(" where MSG_ID = ").append(msgId);
		myExecSql(db,sql.toString());
	}
	
	/**
	 * 根据topicName获取群聊聊天记录
	 * @param db
	 * @param topicName
	 * @return
	 */
	public static  List<ChatMsg> getGroupChatMsgByTopicName(SQLiteDatabase db,String topicName){
		StringBuffer sql = getQueryMsgSql(topicName, MQTTChatType.GroupChat.getValue());
		return getChatMsgs(db,sql);
	}
	
	private static StringBuffer getQueryMsgSql(String topicName,int type){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(escapeSql(topicName)).append("'")
		.append(" and topic_name is not null").append(" and main_type =").append(type).append(" order by send_time asc");
		return sql;
	}
	
	/**
	 * 根据topicName获取战队聊天记录
	 * @param db
	 * @param topicName
	 * @return
	 */
	public static List<ChatMsg> getTeamChatMsgByTopicName(SQLiteDatabase db,String topicName){
		StringBuffer sql = getQueryMsgSql(topicName, MQTTChatType.TeamChat.getValue());
		return getChatMsgs(db,sql);
	}
	
	/**
	 * 根据指定sql获取聊天记录
	 * @param db
	 * @param sql
	 * @return
	 */
	private static List<ChatMsg> getChatMsgs(SQLiteDatabase db,StringBuffer sql){
		List<ChatMsg> rets = new ArrayList<ChatMsg>();
		if(db == null) return rets;
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while(cursor.moveToNext()){
			rets.add(getSingle(cursor));
		}
		cursor.close();
		return rets;
	}
	
	/**
	 * 根据topicName获取发送时间晚于sendTime的消息
	 * @param db
	 * @param topicName
	 * @param sendTime
	 * @param type
	 * @return
	 */
	public static List<ChatMsg> getChatMsgNew(SQLiteDatabase db,long topicName,long sendTime,int type){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(topicName)
		.append("' and send_time > ").append(sendTime).append(" and main_type =").append(type).
		append(" order by send_time asc");
		return getChatMsgs(db,sql);
	}
	
	/**
	 * 根据topicName获取发送时间早于sendTime的消息(查询之前的数据)
	 * @param db
	 * @param topicName
	 * @param sendTime
	 * @param limitCount
	 * @param type
	 * @return
	 */
	public static List<ChatMsg> getChatMsgHistory(SQLiteDatabase db,long topicName,long sendTime,int limitCount,int type){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(topicName).append("'")
				.append(" and send_time < ").append(sendTime).append(" and main_type =").append(type)
				.append(" order by send_time desc").append(" limit ").append(limitCount);
		List<ChatMsg> rets = getChatMsgs(db,sql);
		if(!Null.isEmpty(rets)){
	        Collections.sort(rets);
	 }
		return rets;
	}
	
	/**
	 * 获取聊天记录，指定某一个时间段
	 * @param db
	 * @param topicName
	 * @param startTime
	 * @param endTime
	 * @param type
	 * @return
	 */
	public static List<ChatMsg> getChatMsgHistory(SQLiteDatabase db,long topicName,long startTime,long endTime,int type){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(topicName).append("'")
				.append(" and send_time <= ").append(endTime).append(" and send_time >= ").append(startTime)
				.append(" and main_type =").append(type)
				.append(" order by send_time asc");
		List<ChatMsg> rets = getChatMsgs(db,sql);
		return rets;
	}
	/**
	 * 获取单聊数据limit 限制数目
	 * @param db
	 * @param topicName
	 * @param limitCount
	 * @return
	 */
	public static List<ChatMsg> getPrivateChatMsgLimitDesc(SQLiteDatabase db,long topicName,int limitCount){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(topicName).append("' ")
				.append(" and main_type =").append(MQTTChatType.PrivateMsg.getValue())
				.append(" order by send_time desc").append(" limit ").append(limitCount);
		List<ChatMsg> rets = getChatMsgs(db,sql);
		return rets;
	}
	
	/**
	 * 删除群聊聊天记录
	 * @param db
	 * @param topicName
	 */
	public static void deleteOneGroupChatMsg(SQLiteDatabase db,String topicName){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(TABLENAME).append(" where topic_name = '").append(escapeSql(topicName)).append("' and main_type =").append(MQTTChatType.GroupChat.getValue());
		myExecSql(db,sql.toString());
	}
	
	/**
	 * 根据msgId删除单条消息
	 * @param db
	 * @param msgId
	 */
	public static void deleteSingleChatMsg(SQLiteDatabase db,long msgId){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(TABLENAME).append(" where msg_id = ").append(msgId).append(" and main_type =").append(MQTTChatType.PrivateMsg.getValue());
		myExecSql(db,sql.toString());
	}
	
	/**
	 * 删除与用户与登录用户之间的单聊聊天记录
	 * @param db
	 * @param userId
	 */
	public static void deleteSingleUserChatMsg(SQLiteDatabase db,long userId){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(TABLENAME).append(" where topic_name = '").append(userId).append("' and main_type =").append(MQTTChatType.PrivateMsg.getValue());
		myExecSql(db,sql.toString());
	}
	
	/**查询所有单聊未读消息(包括单个用户)
	 * @param db
	 * @return
	 */
	public static long getAllPrivateChatUnreadCount(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from ").append(TABLENAME)
				.append(" where has_read = '0' and main_type =")
				.append(MQTTChatType.PrivateMsg.getValue());
		// 排除子类型21的消息
		sql.append(" and SON_TYPE != 21");
		return queryLong(db, sql.toString());
	}
	
	private static long queryLong(SQLiteDatabase db,String sql){
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				long ret = cursor.getLong(0);
				cursor.close();
				return ret;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 获取单个聊天记录
	 * @param db
	 * @param msgId
	 * @param topicName
	 * @return
	 */
	public static ChatMsg getSingleChatMsg(SQLiteDatabase db,Long msgId,Long topicName){
		return getSingleChatMsg(db,msgId, topicName, MQTTChatType.PrivateMsg.getValue());
	}
	/**
	 * 获取单个聊天记录
	 * @param db
	 * @param msgId
	 * @param topicName
	 * @param type
	 * @return
	 */
	public static ChatMsg getSingleChatMsg(SQLiteDatabase db,Long msgId,Long topicName,int type) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(topicName).append("'")
				.append(" and main_type =").append(type)
				.append(" and msg_id = ").append(msgId);
		return getSingle(db, sql);
	}
	
	public static ChatMsg getTeamChatMsg(SQLiteDatabase db,Long msgId,Long topicName){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(topicName).append("'")
		.append(" and main_type =").append(MQTTChatType.TeamChat.getValue())
		.append(" and msg_id = ").append(msgId);
		return getSingle(db,sql);
	}
	public static ChatMsg getTeamChatMsg(SQLiteDatabase db,Long writeId){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME)
		.append(" where main_type =").append(MQTTChatType.TeamChat.getValue())
		.append(" and write_id = ").append(writeId);
		return getSingle(db,sql);
	}
	
	/**根据writeId获取单个聊天记录
	 * @param db
	 * @param writeId
	 * @return
	 */
	public static ChatMsg getSingleChatMsg(SQLiteDatabase db,Long writeId){
		return getSingleChatMsg(db,writeId, MQTTChatType.PrivateMsg.getValue());
	}
	
	public static ChatMsg getSingleChatMsg(SQLiteDatabase db,Long writeId, int type){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where write_id = '").append(writeId).append("'")
		.append(" and main_type =").append(type);
		return getSingle(db,sql);
	}
	
	private static ChatMsg getSingle(SQLiteDatabase db,StringBuffer sql){
		try {
			Cursor cursor = db.rawQuery(sql.toString(), null);
			while(cursor.moveToNext()){
				ChatMsg ret = getSingle(cursor);
				cursor.close();
				return ret;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void update(SQLiteDatabase db,ChatMsg t){
		StringBuilder sql = new StringBuilder();
		sql.append("update ").append(TABLENAME).append(" set ").append("TEMP_ID = ?,MSG_ID = ?,")
		.append("WRITE_ID = ?,MAIN_TYPE = ?,SON_TYPE = ?,SENDER_ID = ?,RECEIVER_ID = ?,")
		.append("BODY = ?,SENDER_INFO = ?,APPENDIX = ?,SEND_TIME = ?,")
		.append("SEND_MSG_STATE = ?,TOPIC_NAME = ?,HAS_READ = ?,HAS_READMEDIA = ? where MSG_ID = ")
		.append("'").append(t.getMsgId()).append("'");
		db.beginTransaction();
		try {
			SQLiteStatement stat = db.compileStatement(sql.toString());
			bindValue(t,stat);
			stat.executeUpdateDelete();
		} finally{
			db.setTransactionSuccessful();
            db.endTransaction();
		}
	}
	
	/**
	 * 获取单个聊天记录
	 * @param db
	 * @param msgId
	 * @param topicName
	 * @return
	 */
	public static ChatMsg getSingleGroupChatMsg(SQLiteDatabase db,Long msgId,Long topicName){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where msg_id = ").append(msgId)
		.append(" and main_type =").append(MQTTChatType.GroupChat.getValue())
		.append(" and topic_name = '").append(topicName).append("'");
		return getSingle(db,sql);
	}
	
	/**
	 * count 大于给定时间的条数
	 * @param db
	 * @param time
	 * @param type
	 * @return
	 */
	public static long count(SQLiteDatabase db,long time,int type){
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from ").append(TABLENAME).append(" where send_time > ").append("'").append(time).append("'")
		.append(" and main_type =").append(type);
		return queryLong(db,sql.toString());
	}
	
	public static long countHistory(SQLiteDatabase db,long time,int type){
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from ").append(TABLENAME).append(" where send_time < ").append("'").append(time).append("'")
		.append(" and main_type =").append(type);
		return queryLong(db,sql.toString());
	}
	
	/**
	 * 获取所有单聊人总未读消息，topicName不是notMeUserId的
	 */
	public static Long getAllPrivateUnreadNotMeCount(SQLiteDatabase db,long notMeUserId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from ").append(TABLENAME)
				.append(" where has_read = '0' and main_type =")
				.append(MQTTChatType.PrivateMsg.getValue())
				.append(" and TOPIC_NAME is not '").append(notMeUserId).append("'");
		// 排除子类型21的消息
		sql.append(" and SON_TYPE != 21");
		return queryLong(db, sql.toString());

	}
	
	/**
	 * 获取单聊未读消息
	 * @param db
	 * @param userId
	 * @return
	 */
	public static long getSingleUserPrivateUnread(SQLiteDatabase db, long userId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from ").append(TABLENAME)
				.append(" where has_read = '0' and main_type =")
				.append(MQTTChatType.PrivateMsg.getValue())
				.append(" and TOPIC_NAME = '").append(userId).append("'");
		// 排除子类型21的消息
		sql.append(" and SON_TYPE != 21");
		return queryLong(db, sql.toString());
	}
	
	/**
	 * 更新发送失败的消息为发送成功
	 * @param db
	 * @param tempId
	 * @return 更新前数据库中的发送时间
	 */
	public static long updateSendMsg2Success(SQLiteDatabase db,long tempId,long msgId,long sendTime,String sendMsgState){
		StringBuffer sql = new StringBuffer();
		if(msgId > 0){
			long sendTimeOfDb = queryLong(db,"select send_time from "+ TABLENAME +" where TEMP_ID = '" + tempId+"'");
			sql.append("update ").append(TABLENAME).append(" set TEMP_ID = ").append(-1);
				sql.append(",MSG_ID = ").append(msgId);
			sql.append(",send_time = ").append(sendTime);
			sql.append(",SEND_MSG_STATE ='").append(escapeSql(sendMsgState))
			.append("'").append(" where TEMP_ID = ").append(tempId);
			myExecSql(db, sql.toString());
			return sendTimeOfDb;
		}
		return 0;
	}
	
	/**
	 * 根据msgId和topicName获取战队消息
	 * @param db
	 * @param msgId
	 * @param topicName
	 * @return
	 */
	public static ChatMsg getSingleTeamChatMsg(SQLiteDatabase db,Long msgId,Long topicName){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where msg_id = ").append(msgId)
		.append(" and main_type =").append(MQTTChatType.TeamChat.getValue())
		.append(" and topic_name = '").append(topicName).append("'");
		return getSingle(db,sql);
	}
	
	public static void deleteTeamChatById(SQLiteDatabase db,int teamId) {
		String topicName = teamId + "";
		StringBuffer sql = new StringBuffer();
		sql.append("delete  from ").append(TABLENAME).append(" where ")
		.append(" main_type = ").append(MQTTChatType.TeamChat.getValue())
		.append(" and topic_name = '").append(topicName).append("'");
		myExecSql(db, sql.toString());
	}
	
	private static void myExecSql(SQLiteDatabase db,String sql){
		if(!db.isOpen()) return;
		try {
			db.beginTransaction();
			try {
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 转义字符串中的单引号，用于拼接到sql的字符串常量中
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	public static void deleteAllTeamChat(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete  from ").append(TABLENAME).append(" where ")
		.append(" main_type = ").append(MQTTChatType.TeamChat.getValue());
		myExecSql(db, sql.toString());
	}
	
	/**
	 * 根据msgId删除团队单条消息
	 * @param db
	 * @param msgId
	 */
	public static void deleteSingleTeamChat(SQLiteDatabase db,long msgId){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(TABLENAME).append(" where msg_id = ").append(msgId)
		.append(" and main_type =").append(MQTTChatType.TeamChat.getValue());
		myExecSql(db,sql.toString());
	}
	
	public static int deleteMsgsBeforeOneMonth(SQLiteDatabase db) {
		// 一个月前的消息
		long timeThreshold = System.currentTimeMillis()
				- 3600000L * 24 * 30;
		if (timeThreshold > 0) {
			try {
				int deleteRows = db.delete(TABLENAME, "SEND_TIME < ?",
						new String[] { String.valueOf(timeThreshold) });
				if (deleteRows > 0) {
					return deleteRows;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * 按发送时间倒序获取限定条数的聊天记录
	 * @param db
	 * @param topicName
	 * @param limitCount
	 * @param mainType
	 * @return
	 */
	public static List<ChatMsg> getChatMsgLimitDesc(SQLiteDatabase db,long topicName,int limitCount,int mainType){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME).append(" where topic_name = '").append(topicName).append("' ")
				.append(" and main_type =").append(mainType)
				.append(" order by send_time desc").append(" limit ").append(limitCount);
		List<ChatMsg> rets = getChatMsgs(db,sql);
		return rets;
	}
	/***
	 * 获取最近联系人的最后一条数据
	 * @param db
	 * @return
	 */
	public static List<ChatMsg> getLastMsgListForRecent(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("select *,max(SEND_TIME) from ").append(TABLENAME)
				.append(" group by TOPIC_NAME");

		List<ChatMsg> rets = getChatMsgs(db, sql);
		
		return rets;
	}

	/**
	 * 获取最近一周的发送错误的聊天消息
	 * @param db
	 * @return
	 */
	public static List<ChatMsg> getSendFailMsgs(SQLiteDatabase db){
		long lastWeek = System.currentTimeMillis() - (3600000L * 24 *7);
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(TABLENAME)
		.append(" where SEND_MSG_STATE='fail' and SON_TYPE!=21");
		if(lastWeek > 0){
			sql.append(" and SEND_TIME >");
			sql.append(lastWeek);
		}
		return getChatMsgs(db,sql);
	}
}
