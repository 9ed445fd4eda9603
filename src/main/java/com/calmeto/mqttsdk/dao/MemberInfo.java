/*
 * Serializable holder for one group member's profile. It is filled either from a GeneralMsg
 * through setInfo or getNewMemberInfo, or from a database cursor by MemberInfoDao. The fields are
 * package-private, so code in this package can also read and write them directly.
 */
package com.calmeto.mqttsdk.dao;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

public class MemberInfo implements Serializable {

	int groupId;
	int vip_type;
	int memberType;
	int isAnonymous;
	int gender;
	String nickName;
	String userAvatarPath;
	long uid;
	long joinTime;
	/**
	 * Neither setInfo nor MemberInfoDao sets this field, so it stays 0 unless setCertif is called.
	 */
	int certif;

	public int getCertif(){
		return certif;
	}

	public void setCertif(int certif){
		this.certif = certif;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getVip_type() {
		return vip_type;
	}

	public int getMemberType() {
		return memberType;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public int getGender() {
		return gender;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserAvatarPath() {
		return userAvatarPath;
	}

	public long getUid() {
		return uid;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setVip_type(int vip_type) {
		this.vip_type = vip_type;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserAvatarPath(String userAvatarPath) {
		this.userAvatarPath = userAvatarPath;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}


	/**
	 * Maps the message's positional parameters onto fields. int params 1 to 5 fill groupId,
	 * vip_type, memberType, isAnonymous and gender. str params 1 and 2 fill nickName and
	 * userAvatarPath. long params 1 and 2 fill uid and joinTime. Every field is overwritten except
	 * certif.
	 */
	public void setInfo(MessageProto.GeneralMsg generalMsg) {

		this.setGroupId(generalMsg.getIntParam1());
		this.setVip_type(generalMsg.getIntParam2());
		this.setMemberType(generalMsg.getIntParam3());
		this.setIsAnonymous(generalMsg.getIntParam4());
		this.setGender(generalMsg.getIntParam5());
		this.setNickName(generalMsg.getStrParam1());
		this.setUserAvatarPath(generalMsg.getStrParam2());
		this.setUid(generalMsg.getLongParam1());
		this.setJoinTime(generalMsg.getLongParam2());

	}

	/**
	 * Builds a new instance on each call, so results never share state.
	 */
	public static MemberInfo getNewMemberInfo(MessageProto.GeneralMsg generalMsg){
		MemberInfo memberInfo = new MemberInfo();
		memberInfo.setInfo(generalMsg);
		return memberInfo;
	}


}
