/*
 * Carries one chat message record: identifiers, type codes, sender and receiver ids, text
 * payloads, send time and read flags, each read and written through plain getters and setters. It
 * can be built empty, with only its id, or with every stored field except hasReadMedia and
 * oldTime. Instances order by send time through compareTo, so sorting a list of them puts the
 * earliest message first.
 */
package com.calmeto.mqttsdk.dao;

import java.io.Serializable;

/**
 * Entity mapped to table table_chat_message.
 */
public class ChatMsg implements Serializable, Comparable<ChatMsg> {

    /**
     * Row id for the record; the single-argument constructor sets only this field.
     */
    private long id;
    // 临时id
    private int tempId;
    // 服务器端返回id
    private long msgId;
    private long writeId;
    //主类型
    private int mainType;
    //子类型
    private int sonType;
    //发送者id
    private long senderId;
    //接收者id
    private long receiverId;
    //json聊天内容
    private String body;
    //json发送者信息
    private String senderInfo;
    //头部信息
    private String appendix;
    //发送时间
    private long sendTime;
    //发送状态
    private String sendMsgState;
    //topic名字
    private String topicName;
    //是否已经读（针对聊天）
    private int hasRead;

    // 不写数据库
    public long oldTime;

    /**
     * 是否读取
     */
    private int hasReadMedia = 0;

    /**
     * Leaves every field at its Java default, zero for numbers and null for strings, with
     * hasReadMedia at 0 from its initializer.
     */
    public ChatMsg() {
    }

    /**
     * Only id is set; all other fields keep their defaults until a setter is called.
     */
    public ChatMsg(long id) {
        this.id = id;
    }

    /**
     * Assigns the fifteen stored fields in declaration order; oldTime stays 0 and hasReadMedia
     * keeps its initializer value 0.
     */
    public ChatMsg(long id, int tempId, long msgId, long writeId, int mainType, int sonType, long senderId, long receiverId, String body, String senderInfo, String appendix, long sendTime, String sendMsgState, String topicName, int hasRead) {
        this.id = id;
        this.tempId = tempId;
        this.msgId = msgId;
        this.writeId = writeId;
        this.mainType = mainType;
        this.sonType = sonType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.body = body;
        this.senderInfo = senderInfo;
        this.appendix = appendix;
        this.sendTime = sendTime;
        this.sendMsgState = sendMsgState;
        this.topicName = topicName;
        this.hasRead = hasRead;
    }

    public int getHasReadMedia() {
        return hasReadMedia;
    }

    public void setHasReadMedia(int hasReadMedia) {
        this.hasReadMedia = hasReadMedia;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getWriteId() {
        return writeId;
    }

    public void setWriteId(long writeId) {
        this.writeId = writeId;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getSonType() {
        return sonType;
    }

    public void setSonType(int sonType) {
        this.sonType = sonType;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSenderInfo() {
        return senderInfo;
    }

    public void setSenderInfo(String senderInfo) {
        this.senderInfo = senderInfo;
    }

    public String getAppendix() {
        return appendix;
    }

    public void setAppendix(String appendix) {
        this.appendix = appendix;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendMsgState() {
        return sendMsgState;
    }

    public void setSendMsgState(String sendMsgState) {
        this.sendMsgState = sendMsgState;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    /**
     * Orders messages by sendTime ascending, so a message sent at 1000 sorts before one sent at
     * 2000.
     */
    @Override
    public int compareTo(ChatMsg another) {
        // The times are compared with relational operators rather than subtracted, so a difference
        // beyond int range cannot overflow into a wrong sign.
        long t1 = getSendTime();
        // A null argument throws NullPointerException here.
        long t2 = another.getSendTime();
        if (t1 > t2) {
            return 1;  // 大于
        }
        // Reached only when t1 is not greater than t2, so a strictly earlier message, such as 1000
        // against 2000, returns -1.
        if (getSendTime() < another.getSendTime()) {
            return -1;
        }
        // Equal send times, such as 1500 and 1500, fall through to 0, so a sorted set such as
        // TreeSet keeps only one of two messages with the same time.
        return 0;
    }
}
