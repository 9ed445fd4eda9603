/*
 * Holds one team's details and member list, filled either through setters or from a protobuf
 * GeneralMsg. setInfo maps the message's numbered int, string and long params onto the fields, and
 * nested messages become MemberInfo entries. Local state such as the remind flag, the recent flag
 * and the unread count is not in the message and keeps its own defaults.
 */
package com.calmeto.mqttsdk.dao;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamInfo implements Serializable{

	private int teamId;
	private int currentCount;
	private int limitCount;
	private int vip_type;
	private int canAnonymous;
	private int isMember;

	private String teamName;
	private String teamAvatar;
	private String notice;
	private String creatorName;
	private long creatorUId;
	private long createTime;
	/**
	 * Serializing a TeamInfo requires every element of this list to be serializable as well.
	 */
	private List<MemberInfo>mList;
	
	/**
	 * These defaults apply to new objects, and setInfo never touches these three fields.
	 */
	private int isNeedRemind=1;
	private int isRecent = 1;// 1出现在最近列表，2失效
	private int unReadMsgCount=0;
	
	private int noDisturb;//0不免打扰，1 免打扰

	/**
	 * Leaves the mapped fields at zero or null, and mList stays null until setList or setInfo is
	 * called.
	 */
	public TeamInfo(){};
	
	/**
	 * msg must not be null, since every mapped field is read from it.
	 */
	public TeamInfo(MessageProto.GeneralMsg msg) {
		super();
		setInfo(msg);
	}

	public int getTeamId() {
		return teamId;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public int getVip_type() {
		return vip_type;
	}

	public int getCanAnonymous() {
		return canAnonymous;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getTeamAvatar() {
		return teamAvatar;
	}

	public String getNotice() {
		return notice;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public long getCreatorUId() {
		return creatorUId;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this object.
	 */
	public List<MemberInfo> getList() {
		return mList;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public void setVip_type(int vip_type) {
		this.vip_type = vip_type;
	}

	public void setCanAnonymous(int canAnonymous) {
		this.canAnonymous = canAnonymous;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public void setTeamAvatar(String teamAvatar) {
		this.teamAvatar = teamAvatar;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setCreatorUId(long creatorUId) {
		this.creatorUId = creatorUId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setList(List<MemberInfo> mList) {
		this.mList = mList;
	}

	public int getIsMember() {
		return isMember;
	}

	public void setIsMember(int isMember) {
		this.isMember = isMember;
	}

	public int getIsNeedRemind() {
		return isNeedRemind;
	}

	public void setIsNeedRemind(int isNeedRemind) {
		this.isNeedRemind = isNeedRemind;
	}

    public int getIsRecent() {
        return isRecent;
    }

    public void setIsRecent(int isRecent) {
        this.isRecent = isRecent;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    /**
     * Can be called again to refresh: each call replaces every mapped field and builds a new
     * member list rather than appending to the old one.
     */
    public void setInfo(MessageProto.GeneralMsg msg){
		// Unset message fields read as protobuf defaults, 0 or an empty string, never null.
		this.teamId=msg.getIntParam1();
		this.currentCount=msg.getIntParam2();
		this.limitCount=msg.getIntParam3();
		this.vip_type=msg.getIntParam4();
		this.canAnonymous=msg.getIntParam5();
		this.isMember = msg.getIntParam6();
		this.noDisturb = msg.getIntParam7();
		this.teamName=msg.getStrParam1();
		this.teamAvatar=msg.getStrParam2();
		this.notice=msg.getStrParam3();
		this.creatorName=msg.getStrParam4();
        this.creatorUId=msg.getLongParam1();
        this.createTime=msg.getLongParam2();
		this.mList = new ArrayList<MemberInfo>();
		// Adds one MemberInfo per nested message, in message order.
		for(MessageProto.GeneralMsg gl:msg.getGeneralMsgsList()){
			MemberInfo m=MemberInfo.getNewMemberInfo(gl);
			this.mList.add(m);
		}
	}
}
