/*
 * Carries the outcome of a sent message back as an event. It holds the ack code, the temporary id
 * used when sending, the server-assigned id, the send times and the message itself. getMsg turns a
 * stored MessageInfoMsg into a ChatMsg when asked.
 */
package com.calmeto.mqttsdk.postevent;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTEvent;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDBStoreImpl_;

import java.io.Serializable;

/**
 * 订阅者发给发布者的事件
 *
 */
public class EventMsgSend extends MQTTEvent {
	
	/**
	 * 发送回复码
	 */
	int ackCode;
	
	/**
	 * 临时msgId，与发送那边相对应
	 */
	long msgTempId;
	
	/**
	 * storeId从服务器返回
	 */
	long msgId;
	
	/**
	 * 私信消息
	 */
	Serializable msg;

	/**
	 * 发送时间
	 */
	long time;

	/**
	 * 旧格式转换成新格式后，旧时间戳
	 */
	long oldtime;

	public EventMsgSend(int topic) {
		super(topic);
	}
	
	public EventMsgSend(int topic,int status){
		super(topic,status);
	}
	
	public long getMsgTempId() {
		return msgTempId;
	}

	public void setMsgTempId(long msgTempId) {
		this.msgTempId = msgTempId;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public ChatMsg getMsg() {
		// The conversion through MQTTDBStoreImpl_.messageInfo2ChatMsg runs again on every call; a
		// null msg or any other Serializable type yields null.
		return msg instanceof MessageProto.MessageInfoMsg ? MQTTDBStoreImpl_.messageInfo2ChatMsg((MessageProto.MessageInfoMsg) msg): null;
	}

	public void setMsg(Serializable msg) {
		this.msg = msg;
	}

	public int getAckCode() {
		return ackCode;
	}

	public void setAckCode(int ackCode) {
		this.ackCode = ackCode;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getOldtime() {
		return oldtime;
	}

	public void setOldtime(long oldtime) {
		this.oldtime = oldtime;
	}

	@Override
	public String toString() {
		// oldtime is not included in this output.
		return "EventMsgSend{" +
				"ackCode=" + ackCode +
				", msgTempId=" + msgTempId +
				", msgId=" + msgId +
				", msg=" + msg +
				", time=" + time +
				'}';
	}
}
