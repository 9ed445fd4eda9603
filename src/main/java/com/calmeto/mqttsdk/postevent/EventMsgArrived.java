/*
 * Wraps one incoming message as an event. It holds an inherited topic plus msgType, flags for
 * history, old-format, login-response and kick-off messages, a Serializable payload and an
 * optional ChatMsg list. The is... methods classify the event by comparing topic and msgType with
 * fixed numbers. The typed getters each return the payload cast to one response or notice class,
 * or null unless it is an instance of that class, so a receiver can test the kind first and then
 * call the matching getter.
 */
package com.calmeto.mqttsdk.postevent;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTEvent;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.entity.ChatRoomInfo;
import com.calmeto.mqttsdk.entity.CreateGroupResp;
import com.calmeto.mqttsdk.entity.CreateTeamResp;
import com.calmeto.mqttsdk.entity.DestoryTeamResp;
import com.calmeto.mqttsdk.entity.DestroyGroupResp;
import com.calmeto.mqttsdk.entity.ExitGroupChatResp;
import com.calmeto.mqttsdk.entity.FetchGroupListResp;
import com.calmeto.mqttsdk.entity.FetchGroupMemberResp;
import com.calmeto.mqttsdk.entity.GetSomebodyTeamListResp;
import com.calmeto.mqttsdk.entity.GetTeamListResp;
import com.calmeto.mqttsdk.entity.GroupChatSystemNotice;
import com.calmeto.mqttsdk.entity.GroupInfoResp;
import com.calmeto.mqttsdk.entity.JoinGroupResp;
import com.calmeto.mqttsdk.entity.NewMsgArrive;
import com.calmeto.mqttsdk.entity.RemoveMemberResp;
import com.calmeto.mqttsdk.entity.TeamDynamicData;
import com.calmeto.mqttsdk.entity.TeamMemberListResp;
import com.calmeto.mqttsdk.entity.TeamNotify;
import com.calmeto.mqttsdk.entity.TeamOperateResp;
import com.calmeto.mqttsdk.entity.UpdateGroupSettingsResp;
import com.calmeto.mqttsdk.utils.Null;

import java.io.Serializable;
import java.util.List;

/**
 * 当收到新消息的时候发出此事件， 其中topic != msgType
 *
 */
public class EventMsgArrived extends MQTTEvent {

	/**
	 * Only a topic constructor exists, so msgType, the flags and the payload are filled through
	 * setters after creation; msgType defaults to 0.
	 */
	public EventMsgArrived(int topic) {
		super(topic);
	}
	
	/**
	 * 消息类型
	 */
	int msgType;
	/**
	 * 是否历史消息
	 */
	boolean isHistoryMsg;

	/**
	 * 是否是改造以前的旧消息格式
	 */
	boolean isOldMsg;

	/**
	 * 聊天消息对象
	 */
	Serializable monkeyKinMsg;
	/**
	 * Set only through setChatMsgs and null until then.
	 */
	private List<ChatMsg> mChatMsgs;

	/**
	 * Accepts any Serializable with no type check, so the typed getters decide at read time which
	 * view, if any, applies.
	 */
	public void setMonkeyKinMsg(Serializable monkeyKinMsg) {
		this.monkeyKinMsg = monkeyKinMsg;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isHistoryMsg() {
		return isHistoryMsg;
	}

	public boolean isOldMsg() {
		return isOldMsg;
	}

	public void setOldMsg(boolean oldMsg) {
		isOldMsg = oldMsg;
	}

	public Serializable getMonkeyKinMsg() {
		return monkeyKinMsg;
	}

	public void setHistoryMsg(boolean isHistoryMsg) {
		this.isHistoryMsg = isHistoryMsg;
	}
	
	/**
	 * 是否是进入聊天室成功的信息
	 * @return
	 */
	public boolean isChatRoomInfo() {
		// Depends on topic alone; msgType does not affect this check.
		return 10009 == topic;
	}
	
	/**
	 * 是否有新的离线消息到来的通知
	 * @return
	 */
	public boolean isNewMsgArriveNotification() {
		return 10002 == topic;
	}
	
	/**
	 * 是否是聊天室消息
	 * @return
	 */
	public boolean isChatRoomMsg() {
		// Unlike the checks around it, this ignores topic: msgType 4 counts under any topic.
		return msgType == 4;
	}
	
	/**
	 * 是否是个人聊天消息
	 * @return
	 */
	public boolean isNewPrivateChatMsg() {
		// Both values must match: topic 10004 with msgType 2 fails here and passes
		// isNewGroupChatMsg instead.
		return 10004 == topic && this.msgType == 1;
	}
	
	/**
	 * 是否是群聊消息
	 * @return
	 */
	public boolean isNewGroupChatMsg() {
		return 10004 == topic && this.msgType == 2;
	}
	
	/**
	 * 是否是团队聊天消息
	 * @return
	 */
	public boolean isNewTeamChatMsg() {
		// Under topic 10004, msgType 1, 2 and 5 split private, group and team chats; a value such
		// as 4 matches none of the three.
		return 10004 == topic && this.msgType == 5;
	}
	
	public ChatRoomInfo getChatRoomInfo() {
		// The instanceof test alone already rejects a null payload; each getter below follows this
		// pattern and returns null unless the payload is an instance of its class.
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof ChatRoomInfo
				? (ChatRoomInfo) monkeyKinMsg : null);
	}
	
	public NewMsgArrive getNewMsgArrive() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof NewMsgArrive
				? (NewMsgArrive) monkeyKinMsg : null);
	}
	
	/**
	 * 获得服务器返回的群聊列表
	 * @return
	 */
	public FetchGroupListResp getGroupListResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof FetchGroupListResp
				? (FetchGroupListResp) monkeyKinMsg : null);
	}
	
	/**
	 * 创建群聊返回信息
	 * @return
	 */
	public CreateGroupResp getCreateGroupResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof CreateGroupResp
				? (CreateGroupResp) monkeyKinMsg : null);
	}
	
	/**
	 * 加入群聊返回信息
	 * @return
	 */
	public JoinGroupResp getJoinGroupResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof JoinGroupResp
				? (JoinGroupResp) monkeyKinMsg : null);
	}
	
	/**
	 * 获取群成员返回信息
	 * @return
	 */
	public FetchGroupMemberResp fetchGroupMemberResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof FetchGroupMemberResp
				? (FetchGroupMemberResp) monkeyKinMsg : null);
	}
	
	/**
	 * 退出群聊返回信息
	 * @return
	 */
	public ExitGroupChatResp getExitGroupChatResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof ExitGroupChatResp
				? (ExitGroupChatResp) monkeyKinMsg : null);
	}
	
	/**
	 * 获取解散群聊返回信息
	 * @return
	 */
	public DestroyGroupResp getDestroyGroupResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof DestroyGroupResp
				? (DestroyGroupResp) monkeyKinMsg : null);
	}
	
	public GroupChatSystemNotice getGroupChatSystemNotice() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof GroupChatSystemNotice
				? (GroupChatSystemNotice) monkeyKinMsg : null);
	}
	
	public RemoveMemberResp getRemoveMemberResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof RemoveMemberResp
				? (RemoveMemberResp) monkeyKinMsg : null);
	}
	
	public UpdateGroupSettingsResp getUpdateGroupSettingsResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof UpdateGroupSettingsResp
				? (UpdateGroupSettingsResp) monkeyKinMsg : null);
	}
	
	/**
	 * 获取群信息的时候用到
	 * @return
	 */
	public GroupInfoResp getGroupInfoResp(){
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof GroupInfoResp
				? (GroupInfoResp) monkeyKinMsg : null);
	}
	
	/**
	 * 创建团队返回
	 * @return
	 */
	public CreateTeamResp getCreateLongLifeGroupResp(){
		// Despite the method name, this checks for and returns CreateTeamResp.
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof CreateTeamResp
				? (CreateTeamResp) monkeyKinMsg : null);
	}
	
	/**
	 * 获取团队列表返回
	 * @return
	 */
	public GetTeamListResp getTeamListResp(){
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof GetTeamListResp
				? (GetTeamListResp) monkeyKinMsg : null);
	}
	
	/**
	 * 获取团队成员列表返回
	 * @return
	 */
	public TeamMemberListResp getTeamMemberListResp(){
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof TeamMemberListResp
				? (TeamMemberListResp) monkeyKinMsg : null);
	}
	
	/**
	 * 获取某人的团队列表返回
	 * @return
	 */
	public GetSomebodyTeamListResp getSomebodyTeamListResp(){
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof GetSomebodyTeamListResp
				? (GetSomebodyTeamListResp) monkeyKinMsg : null);
	}
	
	/**
	 * 解散团队
	 * @return
	 */
	public DestoryTeamResp getDestoryTeamResp(){
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof DestoryTeamResp
				? (DestoryTeamResp) monkeyKinMsg : null);
	}
	
	/**
	 * 获取团队操作Resp
	 * @return
	 */
	public TeamOperateResp getTeamOperateResp() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof TeamOperateResp
				? (TeamOperateResp) monkeyKinMsg : null);
	}
	
	public TeamNotify getTeamNotify() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof TeamNotify
				? (TeamNotify) monkeyKinMsg : null);
	}
	
	public TeamDynamicData getTeamDynamicData() {
		return (!Null.isNull(monkeyKinMsg) && monkeyKinMsg instanceof TeamDynamicData
				? (TeamDynamicData) monkeyKinMsg : null);
	}
	
	/**
	 * Set only through setLoginResponse and independent of topic; no method here derives it.
	 */
	boolean isLoginResponse;
	
	public boolean isLoginResponse() {
		return isLoginResponse;
	}

	public void setLoginResponse(boolean _isLoginResponse) {
		this.isLoginResponse = _isLoginResponse;
	}
	
	/**
	 * Like isLoginResponse, a plain flag that no classification method here reads.
	 */
	boolean isKickOff;
	
	public boolean isKickOff() {
		return isKickOff;
	}

	public void setKickOff(boolean isKickOff) {
		this.isKickOff = isKickOff;
	}
	
	
	/**
	 * 通用消息
	 */
	public MessageProto.GeneralMsg getGeneralMsg(){
		// Uses a plain null check instead of Null.isNull; because instanceof also rejects null, a
		// null payload still yields null.
		return (monkeyKinMsg!=null && monkeyKinMsg instanceof MessageProto.GeneralMsg
				? (MessageProto.GeneralMsg) monkeyKinMsg : null);
	}

	@Override
	public String toString() {
		// Lists only msgType, isHistoryMsg and the payload; topic, the other flags and the ChatMsg
		// list are left out.
		return "EventMsgArrived{" +
				"msgType=" + msgType +
				", isHistoryMsg=" + isHistoryMsg +
				", monkeyKinMsg=" + monkeyKinMsg +
				'}';
	}

	public boolean isBigHallMsg(){
		// Like isChatRoomMsg, this tests msgType alone.
		return this.msgType == 6;
	}
	public boolean isRedpointMsg(){
		// This and isAllNotiMsg use getTopic() instead of the topic field and ignore msgType.
		return this.getTopic() == 11035;
	}
	public boolean isAllNotiMsg(){
		return this.getTopic() == 11037;
	}

    public void setChatMsgs(List<ChatMsg> mChatMsgs) {
        // Keeps the list reference as given, so later changes to the caller's list show through
        // getChatMsgs.
        this.mChatMsgs = mChatMsgs;
    }

	public List<ChatMsg> getChatMsgs() {
		return mChatMsgs;
	}
}
