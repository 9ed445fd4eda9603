/*
 * Decodes MQTT message bodies into MessageProto protobuf types and builds outgoing MessageInfoMsg
 * packets. Each parse method returns null for a null body and otherwise passes any
 * InvalidProtocolBufferException from parseFrom on to the caller. The build overloads differ in
 * where the temp id comes from and which fields they set. New temp ids are read from
 * MQTTDbOperation through a class-synchronized method.
 */
package com.calmeto.mqttsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.BroadcastMessageInfoSetMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsgSet;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupInfoProto;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupListMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupUserListMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupUserProto;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.MessageInfoMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.MessageInfoSetMsg;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.core.MQTTConfig;
import com.calmeto.mqttsdk.core.MQTTMessageType;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;

/** MQTT BODY 内容生成*/
public class MQTTPacketUtil {
	private static final String KEY_GTI = "com.calmeto.mqttsdk.gti";
	private static int GLOBAL_TEMP_ID = 0;
	/** 
	 * 解析聊天室列表
	 * @throws InvalidProtocolBufferException */
	public static GroupListMsg parseGroupListMsg(byte[] body) throws InvalidProtocolBufferException {
		// The null check covers only null; an empty array reaches parseFrom and yields a message
		// with every field at its default, so callers must handle both a null result and empty
		// fields. The same holds for each parse method below.
		if (Null.isNull(body)) {
			return null;
		}
		return GroupListMsg.parseFrom(body);
	}

	/** 
	 * 解析聊天室信息
	 * @throws InvalidProtocolBufferException */
	public static GroupInfoProto parseGroupInfoProto(byte[] body) throws InvalidProtocolBufferException {
		if (Null.isNull(body)) {
			return null;
		}
		return GroupInfoProto.parseFrom(body);
	}

	/** 
	 * 解析群成员列表
	 * @throws InvalidProtocolBufferException */
	public static GroupUserListMsg parseGroupUserListMsg(byte[] body) throws InvalidProtocolBufferException {
		if (Null.isNull(body)) {
			return null;
		}
		return GroupUserListMsg.parseFrom(body);
	}

	/** 
	 * 解析群成员信息
	 * @throws InvalidProtocolBufferException */
	public static GroupUserProto parseGroupUserProto(byte[] body) throws InvalidProtocolBufferException {
		if (Null.isNull(body)) {
			return null;
		}
		return GroupUserProto.parseFrom(body);
	}

	/** 
	 * 解析离线消息内容
	 * @throws InvalidProtocolBufferException */
	public static MessageInfoSetMsg parseMessageInfoSetMsg(byte[] body) throws InvalidProtocolBufferException {
		if (Null.isNull(body)) {
			return null;
		}
		return MessageInfoSetMsg.parseFrom(body);
	}

	/** 
	 * 解析消息内容
	 * @throws InvalidProtocolBufferException */
	public static MessageInfoMsg parseMessageInfoMsg(byte[] body) throws InvalidProtocolBufferException {
		
		if (Null.isNull(body)) {
			return null;
		}
		return MessageInfoMsg.parseFrom(body);
	}

	/** 
	 * 解析广播消息
	 * @throws InvalidProtocolBufferException */
	public static BroadcastMessageInfoSetMsg parseBroadcastMsgInfoSet(byte[] body) throws InvalidProtocolBufferException {
		if (Null.isNull(body)) {
			return null;
		}
		return BroadcastMessageInfoSetMsg.parseFrom(body);
	}

	/**
	 * 解析系统消息组
	 * 
	 * @param body
	 * @return
	 * @throws InvalidProtocolBufferException
	 */
	public static GeneralMsgSet parseGeneralMsgSet(byte[] body) throws InvalidProtocolBufferException {
		if (Null.isNull(body)) {
			return null;
		}
		return GeneralMsgSet.parseFrom(body);
	}

	/**
	 * 解析系统消息
	 * 
	 * @param body
	 * @return
	 * @throws InvalidProtocolBufferException
	 */
	public static GeneralMsg parseGeneralMsg(byte[] body) throws InvalidProtocolBufferException {
		if (Null.isNull(body)) {
			return null;
		}
		return GeneralMsg.parseFrom(body);
	}

	/**
	 * 创建聊天室实体
	 *  主类型 & 子类型(即必传字段还有tempid|maintype|sontype|senderid|receiverid|senderinfo|sendtime|body)
	 * @param context
	 * @param mainType
	 *            主类型
	 * @param sonType
	 *            子类型
	 * @param senderId
	 *            发送者用户ID
	 * @param receiverId
	 *            接收者id
	 * @param senderInfo
	 *            发送者信息
	 * @param body
	 * @return
	 */
	public static MessageInfoMsg buildPublisMsg(Context context,MQTTChatType mainType, MQTTMessageType sonType, long senderId, long receiverId, String senderInfo, String body) {
	    // Every field listed above is set: a fresh temp id from the database, the send time as
	    // epoch milliseconds from the device clock, and the fixed MQTTConfig.APPENDIX. Protobuf
	    // string setters throw NullPointerException on null, so senderInfo and body must be
	    // non-null.
	    return MessageInfoMsg.newBuilder()
				.setTempId(generateGlobalTempIdDB())
				.setMainType(mainType.getValue()).setSonType(sonType.getValue())
				.setSenderId(senderId).setReceiverId(receiverId)
				.setSenderInfo(senderInfo)
				.setSendTime(System.currentTimeMillis())
				.setAppendix(MQTTConfig.APPENDIX)
				.setBody(body).build();
	}
	
	/**
	 * Rebuilds a packet from a stored ChatMsg and keeps its stored temp id instead of drawing a
	 * new one. The send time is restamped to now, and no appendix is set, unlike the first
	 * overload.
	 */
	public static MessageInfoMsg buildPublisMsg(Context context,ChatMsg msg) {
	    return MessageInfoMsg.newBuilder()
	            .setTempId(msg.getTempId())
	            .setMainType(msg.getMainType()).setSonType(msg.getSonType())
	            .setSenderId(msg.getSenderId()).setReceiverId(msg.getReceiverId())
	            .setSenderInfo(msg.getSenderInfo())
	            .setSendTime(System.currentTimeMillis())
	            .setBody(msg.getBody()).build();
	}
	
	/**
	 * Here sonType is a raw int. No send time or appendix is set, so those fields keep their
	 * protobuf defaults of 0 and an empty string.
	 */
	public static MessageInfoMsg buildPublisMsg(Context context,MQTTChatType mainType, int sonType, long senderId, long receiverId, String senderInfo, String body,Integer tempId) {
	   // tempId is unboxed for the comparison, so it must be non-null; 0 draws a new id from the
	   // database, and any other value such as 57 is kept as is.
	   int  temp = tempId==0?generateGlobalTempIdDB():tempId;
	    return MessageInfoMsg.newBuilder()
	            .setTempId(temp)
	            .setMainType(mainType.getValue()).setSonType(sonType)
	            .setSenderId(senderId).setReceiverId(receiverId)
	            .setSenderInfo(senderInfo)
	            .setBody(body).build();
	}

	/**
	 * Synchronized on MQTTPacketUtil.class, so callers in this class read ids one at a time;
	 * whether readTempId also advances the stored counter depends on MQTTDbOperation.
	 */
	public synchronized static int generateGlobalTempIdDB(){
        return MQTTDbOperation.getInstance().readTempId();
    }
	/**
	 * 生成tempID
	 * @param context
	 * @return
	 */
	private synchronized static int generateGlobalTempId(Context context){
	    SharedPreferences shared=context.getSharedPreferences("gti", Context.MODE_PRIVATE);
		GLOBAL_TEMP_ID = shared.getInt(KEY_GTI, -1);
		GLOBAL_TEMP_ID++;
		if (GLOBAL_TEMP_ID <= 0) {
			GLOBAL_TEMP_ID = 1;
		}
		shared.edit().putInt(KEY_GTI, GLOBAL_TEMP_ID).commit();
		return ++GLOBAL_TEMP_ID;
	}
}
