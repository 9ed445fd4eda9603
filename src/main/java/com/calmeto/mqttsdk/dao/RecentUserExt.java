/*
 * Holds one entry of a recent-chat list, covering either a person or a team. Each entry carries
 * the message body, send time and state, unread and remind counters, and team name, avatar and
 * creator. Instances compare by send time, so sorting a list puts the oldest entry first.
 */
package com.calmeto.mqttsdk.dao;

import java.io.Serializable;

/**
 * Java serializes the fields of ChatDelType only if that class is itself Serializable; otherwise
 * its no-argument constructor runs again on deserialization.
 */
public class RecentUserExt extends ChatDelType implements Serializable, Comparable<RecentUserExt> {

    private int recentType;
    private int sonType;
    private String body;
    private String userInfo;
    private String appendix;
    /**
     * This is the only field that compareTo reads.
     */
    private long sendTime;
    private String sendMsgState;

    private String teamName;
    private String teamAvatar;

    private long teamCreatorId;

    private String topicName;

    /**
     * These are plain int flags and counters, and their setters do no range checks.
     */
    private int hasAsk;
    private int unReadCount;
    private int isNeedRemind;

    private String lastSenderInfo;

    /**
     * Sets the inherited chatDeleteType to 0 for every new entry.
     */
    public RecentUserExt() {
        super();
        this.chatDeleteType = 0;
    }

    public int getSonType() {
        return sonType;
    }

    public void setSonType(int sonType) {
        this.sonType = sonType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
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

    public int getHasAsk() {
        return hasAsk;
    }

    public void setHasAsk(int hasAsk) {
        this.hasAsk = hasAsk;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getIsNeedRemind() {
        return isNeedRemind;
    }

    public void setIsNeedRemind(int isNeedRemind) {
        this.isNeedRemind = isNeedRemind;
    }

    public long getTeamCreatorId() {
        return teamCreatorId;
    }

    public void setTeamCreatorId(long teamCreatorId) {
        this.teamCreatorId = teamCreatorId;
    }

    /**
     * Orders by sendTime ascending, so an entry sent at 100 compared with one sent at 200 returns
     * -1 and sorts first. Equal times return 0, and since Collections.sort is stable, such entries
     * keep their input order.
     */
    @Override
    public int compareTo(RecentUserExt another) {
        if (getSendTime() > another.getSendTime()) {
            return 1;
        } else if ((getSendTime() < another.getSendTime())) {
            return -1;
        }
        return 0;
    }

    public int getRecentType() {
        return recentType;
    }

    public void setRecentType(int recentType) {
        this.recentType = recentType;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamAvatar() {
        return teamAvatar;
    }

    public void setTeamAvatar(String teamAvatar) {
        this.teamAvatar = teamAvatar;
    }

    public String getLastSenderInfo() {
        return lastSenderInfo;
    }

    public void setLastSenderInfo(String lastSenderInfo) {
        this.lastSenderInfo = lastSenderInfo;
    }


}
