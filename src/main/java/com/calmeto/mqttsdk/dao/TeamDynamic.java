/*
 * Data holder for one team activity, either built directly from a server GeneralMsg or filled
 * through its setters. The message constructor copies each generic parameter into its named field
 * once. After that, the getters and setters work only on the fields and keep no tie to the
 * message. Being Serializable, instances can be passed in Intents or Bundles.
 */
package com.calmeto.mqttsdk.dao;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.io.Serializable;

/**
 * One team activity (join request, approval, kick, settings change ...), kept in table_team_dynamic.
 * From the server's GeneralMsg: type = the TeamDynamicData.TYPE value, intParam1 team id, intParam2
 * state, intParam3 operateJoin (the choice taken on a join request), strParam1-5 team name, team
 * avatar, sender name, sender avatar, text; longParam1-3 sender id, receiver id, send time.
 */
public class TeamDynamic implements Serializable {

	private int teamId;
	private int type;
	private int state;
	private String teamName;
	private String teamAvatar;
	private String sendName;
	private String sendAvatar;
	private String describe;
	private long sendUid;
	private long receiveUid;
	private long sendTime;
	private int operateJoin;

	/**
	 * Leaves every field at its Java default (0 and null), for callers that set the fields one at
	 * a time.
	 */
	public TeamDynamic() {
	}

	/**
	 * Copies fields without checks: a protobuf getter returns its type's default (0 or an empty
	 * string) for an unset field, so a sparse message gives zeros and empty strings rather than
	 * nulls.
	 */
	public TeamDynamic(MessageProto.GeneralMsg msg) {
		this.teamId = msg.getIntParam1();
		// Taken from the message's own type, not from one of its int parameters.
		this.type = msg.getType();
		this.state = msg.getIntParam2();
		this.teamName = msg.getStrParam1();
		this.teamAvatar = msg.getStrParam2();
		this.sendName = msg.getStrParam3();
		this.sendAvatar = msg.getStrParam4();
		this.describe = msg.getStrParam5();
		this.sendUid = msg.getLongParam1();
		this.receiveUid = msg.getLongParam2();
		this.sendTime = msg.getLongParam3();
		// Read from intParam3 although it is assigned last; the order of these assignments has no
		// effect.
		this.operateJoin = msg.getIntParam3();
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendAvatar() {
		return sendAvatar;
	}

	public void setSendAvatar(String sendAvatar) {
		this.sendAvatar = sendAvatar;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public long getSendUid() {
		return sendUid;
	}

	public void setSendUid(long sendUid) {
		this.sendUid = sendUid;
	}

	public long getReceiveUid() {
		return receiveUid;
	}

	public void setReceiveUid(long receiveUid) {
		this.receiveUid = receiveUid;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getOperateJoin() {
		return operateJoin;
	}

	public void setOperateJoin(int operateJoin) {
		this.operateJoin = operateJoin;
	}
}
