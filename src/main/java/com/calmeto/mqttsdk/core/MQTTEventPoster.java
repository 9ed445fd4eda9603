/*
 * Turns one MQTT callback, given as an action string and a numeric topic, into an event object and
 * hands it to MQTTAgent.postMsgEvent. execute picks the event class from the action. For an
 * arrived wire message, onMessageArrived routes the payload body by topic number to a parser
 * method that fills an EventMsgArrived, often after writing to the local database through
 * MQTTDbOperation, and then posts that event itself. Send acknowledgements on topic 10008 take
 * their own path: the stored outgoing message is updated and an EventMsgSend is posted instead.
 * execute overwrites msgId and mqttEvent, and onMessageArrived clears msg, so these fields reflect
 * only the last run.
 */
package com.calmeto.mqttsdk.core;

import android.app.Notification;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDBStoreImpl_;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.TeamDynamic;
import com.calmeto.mqttsdk.dao.TeamInfo;
import com.calmeto.mqttsdk.entity.AllNotiMsg;
import com.calmeto.mqttsdk.entity.AllRedpointMsg;
import com.calmeto.mqttsdk.entity.ChatRoomInfo;
import com.calmeto.mqttsdk.entity.CreateGroupResp;
import com.calmeto.mqttsdk.entity.CreateTeamResp;
import com.calmeto.mqttsdk.entity.DestoryTeamResp;
import com.calmeto.mqttsdk.entity.ExitGroupChatResp;
import com.calmeto.mqttsdk.entity.FetchGroupListResp;
import com.calmeto.mqttsdk.entity.FetchGroupMemberResp;
import com.calmeto.mqttsdk.entity.GetSomebodyTeamListResp;
import com.calmeto.mqttsdk.entity.GetTeamListResp;
import com.calmeto.mqttsdk.entity.GroupChatSystemNotice;
import com.calmeto.mqttsdk.entity.GroupGrantResp;
import com.calmeto.mqttsdk.entity.GroupInfoResp;
import com.calmeto.mqttsdk.entity.JoinGroupResp;
import com.calmeto.mqttsdk.entity.ModifyGroupNickNameResp;
import com.calmeto.mqttsdk.entity.MqBigHallMsg;
import com.calmeto.mqttsdk.entity.NewMsgArrive;
import com.calmeto.mqttsdk.entity.RemoveMemberResp;
import com.calmeto.mqttsdk.entity.TeamDynamicData;
import com.calmeto.mqttsdk.entity.TeamMemberListResp;
import com.calmeto.mqttsdk.entity.TeamNotify;
import com.calmeto.mqttsdk.entity.TeamOperateResp;
import com.calmeto.mqttsdk.entity.UpdateGroupSettingsResp;
import com.calmeto.mqttsdk.poster.Task;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.receiver.MessageArrivedReceiver;
import com.calmeto.mqttsdk.utils.ErrorMsgHandler;
import com.calmeto.mqttsdk.utils.GroupRespType;
import com.calmeto.mqttsdk.utils.LogUtil;
import com.calmeto.mqttsdk.utils.MQTTPacketUtil;
import com.calmeto.mqttsdk.utils.Null;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.calmeto.mqttsdk.utils.BytesUtil;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * Implements Task; the constructor only records inputs, and all parsing, database writes and
 * posting happen when execute runs.
 */
public class MQTTEventPoster implements Task {
    
    /**
     * One of the MessageArrivedReceiver ACTION_ constants; execute compares with equals, so an
     * unmatched or null action leaves mqttEvent null and nothing is posted.
     */
    String action;
    /**
     * Its type depends on the action: an MqttWireMessage or MqttMessage for arrivals, a
     * MessageProto.MessageInfoMsg for failed deliveries, a Serializable for sends;
     * onMessageArrived sets it to null when it finishes.
     */
    Object msg;
    /**
     * Numeric topic code; it selects the parser in onMessageArrived and is passed to the event
     * constructors in execute.
     */
    int  topic;
    /**
     * May be null; when present it supplies the packet type, the temp message id on delivery
     * completion and the status byte on failed command delivery.
     */
    MQTTDeliveryToken mqttDeliveryToken;
    /**
     * Built by execute; stays null when the action matches no branch, which suppresses posting.
     */
    MQTTEvent mqttEvent = null;
    /**
     * Local temporary id of an outgoing message; zero or below means none, and on delivery
     * completion execute replaces it with the token's id.
     */
    long msgId;
    /**
     * Packet type copied from the token; without a token it stays -1, which never equals
     * MqttWireMessage.MESSAGE_TYPE_PUBACK.
     */
    byte type = -1;
    /**
     * Text form of topic, compared against string constants such as "30".
     */
    String topicStr;

    /**
     * Stores the callback data without validating it; topicStr is derived here so later
     * comparisons need no conversion.
     */
    public MQTTEventPoster(String action, int topic, Object msg, long msgId, MQTTDeliveryToken mqttDeliveryToken) {
        this.action = action;
        this.topic = topic;
        this.msg = msg;
        this.mqttDeliveryToken = mqttDeliveryToken;
        this.msgId = msgId;
        this.topicStr = String.valueOf(topic);
        // Without a token, type keeps its -1 default.
        if(!Null.isNull(mqttDeliveryToken)){
            type = mqttDeliveryToken.getType();
        }
    }
    
    /**
     * Reports every pair of posters as equal, so this class imposes no ordering between posters.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    /**
     * Chooses an event class from the action, fills it with the ids and statuses that action
     * carries, and posts it at the end; the arrived-wire-message path returns early because
     * onMessageArrived posts on its own.
     */
    @Override
    public void execute() {
    
        LogUtil.d(String.format("event poster execute| topic:%s, action:%s", topic, action));

        // Sending: the event carries the temp id and the message only when a positive temp id was
        // given, so a send with msgId 0 posts a bare EventMsgSend.
        if (MessageArrivedReceiver.ACTION_MESSAGE_SENDING.equals(action)) {
            
            mqttEvent = new EventMsgSend(topic);
            if (msgId > 0) {
                ((EventMsgSend) mqttEvent).setMsgTempId(msgId);
                ((EventMsgSend) mqttEvent).setMsg((Serializable) msg);
            }
            
            
        } else if (MessageArrivedReceiver.ACTION_MESSAGE_ARRIVED.equals(action)) {
            
            // Arrivals start with an empty EventMsgArrived, which is posted unchanged when msg is
            // null, is an MqttMessage, or is neither wire type.
            mqttEvent = new EventMsgArrived(topic);
            
            if (!Null.isNull(msg)) {
                if (msg instanceof MqttWireMessage) {
                    
                    // onMessageArrived returns true on every path, including parse failures, so
                    // for any MqttWireMessage execute returns here and the event is never posted
                    // twice.
                    boolean parseOk = onMessageArrived(String.valueOf(topic), (MqttWireMessage)msg, (EventMsgArrived)mqttEvent);   // parse protobuf
                     if(parseOk) {  // the event has already been posted
                         return;
                     }
                } else if (msg instanceof MqttMessage) {
                    // Plain MqttMessage payloads are only parsed and logged; the empty arrived
                    // event is still posted below.
                    onMQTTMessageArrived(String.valueOf(topic), (MqttMessage)msg);
                }
            }
            
        } else if (MessageArrivedReceiver.ACTION_MESSAGE_DELIVERY_COMPLETE.equals(action)) {
            
            if (!Null.isNull(mqttDeliveryToken)) {
                // The token's temp id replaces the constructor's msgId for the rest of this
                // branch.
                msgId = mqttDeliveryToken.getMsgTempId();
                if (msgId > 0) {
                    // Marks the stored outgoing message as sent; -1L fills the server message id,
                    // which this branch does not receive.
                    MQTTDbOperation.getInstance().updateSendingMsgSuccess(msgId, -1L);
                }
            }
            mqttEvent = new EventMsgSend(topic, MQTTEvent.STATUS_SUCCESS); // success
            
            if (msgId > 0) {
                ((EventMsgSend) mqttEvent).setMsgTempId(msgId);
            }
            
            EventMsgSend msgSend = (EventMsgSend) mqttEvent;
            
            // result is set only for a PUBACK on topic 30: topic 30 made topicStr "30", which
            // equals String.valueOf(30); any other topic or packet type leaves result as
            // EventMsgSend initialises it.
            if (type == MqttWireMessage.MESSAGE_TYPE_PUBACK) {
                if(String.valueOf(30).equals(topicStr)) {
                    msgSend.result = true;  // success
                }
            }
            
            
        } else if (MessageArrivedReceiver.ACTION_MESSAGE_DELIVERY_FAIL.equals(action)) {
            
            // The database is updated only when msg is a MessageInfoMsg, keyed by that message's
            // own temp id.
            mqttEvent = new EventMsgSend(topic, MQTTEvent.STATUS_FAIL);
            
            if (!Null.isNull(msg)) {
                if (msg instanceof MessageProto.MessageInfoMsg) {
                    
                    MessageProto.MessageInfoMsg msgInfoMsg = (MessageProto.MessageInfoMsg) msg;
                    
                    MQTTDbOperation.getInstance().updateSendingMsgFail(msgInfoMsg.getTempId());
                    
                    // The positive constructor msgId only gates the copy; the id placed on the
                    // event comes from the protobuf, not from msgId.
                    if (msgId > 0) {
                        ((EventMsgSend) mqttEvent).setMsgTempId(msgInfoMsg.getTempId());
                        ((EventMsgSend) mqttEvent).setMsg((Serializable) msg);
                    }
                }
            }
            
        } else if (MessageArrivedReceiver.ACTION_CONNECT_START.equals(action)) {
            
            mqttEvent = new EventConnect(topic);
            
        } else if (MessageArrivedReceiver.ACTION_CONNECT_FAIL.equals(action)) {
            
            mqttEvent = new EventConnect(topic, MQTTEvent.STATUS_FAIL);
            
        } else if (MessageArrivedReceiver.ACTION_CONNECT_SUCCESS.equals(action)) {
            
            mqttEvent = new EventConnect(topic, MQTTEvent.STATUS_SUCCESS);
            
        } else if (MessageArrivedReceiver.ACTION_CONNECTION_LOS.equals(action)) {
            
            mqttEvent = new EventConnectionLos(topic);
            
        } else if (MessageArrivedReceiver.ACTION_CONNECTION_REPEAT.equals(action)) {
            
            // A repeated connection is reported as a failed connect, the same event as
            // ACTION_CONNECT_FAIL.
            mqttEvent = new EventConnect(topic, MQTTEvent.STATUS_FAIL);
            
        } else if (MessageArrivedReceiver.ACTION_COMMAND_DELIVERY_START.equals(action) ||
                   MessageArrivedReceiver.ACTION_COMMAND_DELIVERY_SUCCESS.equals(action) ||
                   MessageArrivedReceiver.ACTION_COMMAND_DELIVERY_FAIL.equals(action)) {
            
        
            // The three command actions share one EventCommand with the token's packet type (-1
            // without a token); only status, result and error text differ.
            mqttEvent = new EventCommand(topic);
            mqttEvent.setType(type);
            if (MessageArrivedReceiver.ACTION_COMMAND_DELIVERY_START.equals(action)) {
                mqttEvent.setStatus(MQTTEvent.STATUS_START);
            } else if (MessageArrivedReceiver.ACTION_COMMAND_DELIVERY_SUCCESS.equals(action)) {
                mqttEvent.setStatus(MQTTEvent.STATUS_SUCCESS);
                mqttEvent.setResult(true);
                
            } else {
                mqttEvent.setStatus(MQTTEvent.STATUS_FAIL);
                
                // Topic 19 failures get an error text looked up by the token's status byte; any
                // other topic gets setTopic(topic) instead.
                if(topic > 0 && topic == 19){
                    
                    // Default status when there is no token; it is non-zero, so the lookup below
                    // still runs.
                    byte status = 4;
                    
                    if(!Null.isNull(mqttDeliveryToken)) {
                        status = mqttDeliveryToken.getStatus();
                    }
                    // A zero status skips the lookup and leaves errorMsg unset.
                    if(status != 0) {
                        mqttEvent.errorMsg = ErrorMsgHandler.SubscribeRoomMsg.srm.get((int) status);
                    }
                } else {
                    mqttEvent.setTopic(topic);
                }
            }
        }
        
        
        // Null only when no action branch matched.
        if (!Null.isNull(mqttEvent)) {
            MQTTAgent.getInstance().postMsgEvent(mqttEvent);
        }
    }
    
    /**
     * Decodes an MqttMessage payload for logging only: the protobuf is parsed from offset 8 onward
     * and the long read by BytesUtil.toLong(msg, 8) is logged as the user id; nothing is stored or
     * posted.
     */
    public void onMQTTMessageArrived(String topic, MqttMessage message) {
        if (!Null.isNull(message)) {
            byte[] msg = message.getPayload();
            try {
                
                MessageProto.MessageInfoMsg msgInfoMsg = MessageProto.MessageInfoMsg.parseFrom(BytesUtil.subBytes(msg, 8, msg.length));

                LogUtil.d(String.format("userId:%s | msg:%s", BytesUtil.toLong(msg, 8), msgInfoMsg.toString()));
                
            } catch (InvalidProtocolBufferException e) {
                // A malformed body is only printed; execute still posts its empty arrived event.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Routes an arrived wire message to the parser for its topic, which fills arrived, then posts
     * arrived; topic 10008 may post its own EventMsgSend instead, and every path returns true.
     */
    private boolean onMessageArrived(String topic, MqttWireMessage message, EventMsgArrived arrived) {
        try {
            
            byte[] msg = message.getPayload();
            BytesUtil.toLong(msg, 8);
            
            MessageProto.GeneralMsg generalMsg = null;
            // Every parser below receives the payload from offset 8 onward rather than the raw
            // payload.
            byte[] body = BytesUtil.subBytes(msg, 8, msg.length); // parse protobuf
            
            // topic came from String.valueOf of an int, so this conversion cannot fail; unlisted
            // topics reach default and the event is posted with nothing filled in here.
            switch (Integer.valueOf(topic)) {
                case 10002:
                    hasNewMsgsNeedFetch(arrived, body);
                    break;
                case 10004:
                case 10011:
                    receiveNewMsgs(topic, arrived, body);
                    break;
                case 10007:
                    receiveChatRoomList(arrived,  body);
                    break;
                case 10008: {
                    // whenReceiveAnswer returns true once it has posted its own EventMsgSend, and
                    // then arrived must not be posted as well; on false the break lets the empty
                    // arrived event be posted.
                    if (whenReceiveAnswer(body)) {
                        return true;
                    }
                    break;
                }
                case 10009:
                    singleChatRoomInfoChanged(arrived, body);
                    break;
                case 10010:
                    loginResponse(arrived, body);
                    break;
                case 11000:
                    isGroupCreatedOkOrFail(arrived, body);
                    break;
                    
                case 11001:
                    isJoinGroupOkOrFail(arrived, body);
                    break;
                    
                case 11002:
                    isExitGroupOkOrFail(arrived, body);
                    break;
                    
                case 11003:
                    isGroupUserInfoChangeOkOrFail(arrived, body);
                    break;
                    
                case 11004:
                    isFetchGroupListOkOrFail(arrived, body);
                    break;
                    
                case 11005:
                    fetchGroupUserList(arrived, body);
                    break;
                    
                case 11006:
                // Both topics produce an UpdateGroupSettingsResp, and the topic number is not
                // passed to the response.
                case 11007:
                    isGroupSettingChangeOkOrFail(arrived, body);
                    break;
                    
                case 11008:
                    isRemoveMemberOkOrFail(arrived, body);
                    break;
                    
                case 11009:
                    isGroupGrantOkOrFail(arrived, body);
                    break;
                    
                case 11010:
                    querySingleGroupInfoOkOrFail(arrived, body);
                    break;
                    
                case 11012:
                    isCreateTeamOkOrFail(arrived, body);
                    break;
                case 11013:
                case 11014:
                case 11015:
                case 11016:
                // These five topics share one response class, so the topic number is passed into
                // TeamOperateResp along with the message.
                case 11023:
                    receiveTeamOperateResp(topic, arrived, body);
                    break;
                case 11017:
                    singleTeamInfo(arrived, body);
                    break;
                case 11018:
                    allTeamInfo(arrived, body);
                    break;
                case 11019:
                    teamDynamicMsgs(arrived, body);
                    break;
                case 11020:
                    receiveTeamList(arrived, body);
                    break;
                case 11021:
                    isDestroyTeamOkOrFail(arrived, body);
                    break;
                case 11024:
                    getTeamMemberList(arrived, body);
                    break;
                case 11025:
                    receiveTeamNotify(arrived, body);
                    break;
                case 11026:
                    receiveTeamListSomebodyIn(arrived, body); // 好友获得自己所在的所有群组id
                    break;
                case 11028:
                    receiveTeamInfo(arrived, body);
                    break;
                case 11029:
                    getBigHallMsgs(arrived, body);
                    break;
                case 11030:
                case 11031:
                    // These two topics and 11034 through 11037 set the event topic explicitly
                    // before parsing.
                    arrived.setTopic(Integer.parseInt(topic));
                    setBigHallGeneralMsg(arrived, body);
                    break;
                // Unlike 11035 and 11037, topics 11034 and 11036 attach the raw GeneralMsg without
                // a wrapper class.
                case 11034:
                    arrived.setTopic(Integer.parseInt(topic));
                    generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
                    if(!Null.isNull(generalMsg)){
                        arrived.setMonkeyKinMsg(generalMsg);
                    }
                    break;
                case 11035: // sync redpoint event
                    arrived.setTopic(11035);
                    setRedpointGeneralMsg(arrived, body);
                    break;
                case 11036:
                    arrived.setTopic(11036);
                    generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
                    if(!Null.isNull(generalMsg)){
                        arrived.setMonkeyKinMsg(generalMsg);
                    }
                    break;
                case 11037:
                    arrived.setTopic(11037);
                    setAllNotiMsg(arrived, body);
                    break;
                default:
                    break;
            }
            
            // Reached only when no exception was thrown and topic 10008 had not already posted.
            MQTTAgent.getInstance().postMsgEvent(arrived);
        } catch (MqttException | InvalidProtocolBufferException e) {
            e.printStackTrace();
            // A failed getPayload or protobuf parse is printed and swallowed; returning true keeps
            // execute from posting the partly filled event.
            return true;
        } finally {
            // Drops the payload reference whether or not parsing succeeded.
            this.msg = null;
        }
        return true;
    }

    /**
     * Topic 11035: wraps the GeneralMsg in AllRedpointMsg; a null parse leaves the event without a
     * payload.
     */
    private void setRedpointGeneralMsg(EventMsgArrived arrived, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)){
            arrived.setMonkeyKinMsg(new AllRedpointMsg(generalMsg));
        }
    }

    /**
     * Topic 11037: the same pattern as the red-point handler, wrapped in AllNotiMsg.
     */
    private void setAllNotiMsg(EventMsgArrived arrived, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)){
            arrived.setMonkeyKinMsg(new AllNotiMsg(generalMsg));
        }
    }

    /**
     * Topic 11028: wraps the GeneralMsg as a TeamInfo without writing it to the database, unlike
     * singleTeamInfo.
     */
    private void receiveTeamInfo(EventMsgArrived arrived, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)){
            arrived.setMonkeyKinMsg(new TeamInfo(generalMsg));
        }
    }

    /**
     * Topics 11030 and 11031: attaches the raw GeneralMsg and sets message type 6, the same type
     * getBigHallMsgs uses.
     */
    private void setBigHallGeneralMsg(EventMsgArrived arrived, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)){
            arrived.setMonkeyKinMsg(generalMsg);
            arrived.setMsgType(6);
        }
    }

    /**
     * Topic 11029: like setBigHallGeneralMsg but wrapped in MqBigHallMsg; type 6 is set only when
     * parsing produced a message.
     */
    private void getBigHallMsgs(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)){
            mqttEvent.setMonkeyKinMsg(new MqBigHallMsg(generalMsg));
            mqttEvent.setMsgType(6);
        }
    }

    /**
     * Topic 11024 carries a GeneralMsgSet rather than a single GeneralMsg, and the whole set goes
     * into TeamMemberListResp.
     */
    private void getTeamMemberList(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsgSet msgSet = MQTTPacketUtil.parseGeneralMsgSet(body);
        if(!Null.isNull(msgSet)) {
            mqttEvent.setMonkeyKinMsg(new TeamMemberListResp(msgSet));
        }
    }

    /**
     * Topic 11026: the whole GeneralMsgSet goes into GetSomebodyTeamListResp.
     */
    private void receiveTeamListSomebodyIn(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {

        MessageProto.GeneralMsgSet msgSet = MQTTPacketUtil.parseGeneralMsgSet(body);
        if(!Null.isNull(msgSet)) {
            mqttEvent.setMonkeyKinMsg(new GetSomebodyTeamListResp(msgSet));
        }
    }

    /**
     * Topic 11020: the whole GeneralMsgSet goes into GetTeamListResp.
     */
    private void receiveTeamList(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsgSet msgSet = MQTTPacketUtil.parseGeneralMsgSet(body);
        if(!Null.isNull(msgSet)) {
            mqttEvent.setMonkeyKinMsg(new GetTeamListResp(msgSet));
        }
    }

    /**
     * Topic 11021: wraps the result in DestoryTeamResp; no stored team rows are removed here.
     */
    private void isDestroyTeamOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {

        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)) {
            mqttEvent.setMonkeyKinMsg(new DestoryTeamResp(generalMsg));
        }
    }

    /**
     * Topic 11025: wraps the GeneralMsg in TeamNotify.
     */
    private void receiveTeamNotify(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)) {
            mqttEvent.setMonkeyKinMsg(new TeamNotify(generalMsg));
        }
    }

    /**
     * Receives topic as text because the switch does; it is parsed back to an int for the
     * response.
     */
    private void receiveTeamOperateResp(String topic, EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)) {
            mqttEvent.setMonkeyKinMsg(new TeamOperateResp(generalMsg, Integer.parseInt(topic)));
        }
    }

    /**
     * Topic 11019: the dynamics arrive as nested GeneralMsgs inside one outer GeneralMsg.
     */
    private void teamDynamicMsgs(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg msg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(msg)) {
            List<MessageProto.GeneralMsg> list = msg.getGeneralMsgsList();
            for (MessageProto.GeneralMsg generalMsg : list) {

                // Dynamics that TeamDynamicData reports as no-red-point are not saved but still
                // reach the event below.
                boolean isInNoRedPointDynamic = TeamDynamicData.isInNoRedPointDynamic(new TeamDynamic(generalMsg));
                if (!isInNoRedPointDynamic) {
                    MQTTDbOperation.getInstance().saveTeamDynamic(generalMsg);  // 存入数据库
                }
            }
            // The event gets the full list, including entries skipped by the save above.
            mqttEvent.setMonkeyKinMsg(new TeamDynamicData(list));
        }
    }

    /**
     * Topic 11018: reconciles the local team table with the server's full team list. Example:
     * local teams 1 and 2, server teams 2 and 3; team 1's chats and info are deleted, team 2 is
     * updated and team 3 is saved.
     */
    private void allTeamInfo(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {

        Log.i("mqtt", "mqtt登录后获得所有已在群组的信息");

        MessageProto.GeneralMsgSet msgSet = MQTTPacketUtil.parseGeneralMsgSet(body);
        if(!Null.isNull(msgSet)) {

            List<MessageProto.GeneralMsg> list = msgSet.getGeneralMsgsList();

            // An empty server list clears every stored team and team chat without any comparison.
            if(list.size() == 0) {
                MQTTDbOperation.getInstance().deleteAllTeamInfo();
                MQTTDbOperation.getInstance().deleteAllTeamChat();
            } else {

                List<TeamInfo> teamInfoList = MQTTDbOperation.getInstance().getTeamList();
                for (TeamInfo info : teamInfoList) {
                    // Starts as expired and is cleared when any server team has the same id; each
                    // comparison builds a new TeamInfo, so the work grows with local teams times
                    // server teams.
                    boolean expired = true;

                    for (MessageProto.GeneralMsg teamMsg : list) {
                        TeamInfo serverTeam = new TeamInfo(teamMsg);
                        if (info.getTeamId() == serverTeam.getTeamId()) {  // still in team
                            expired = false;
                        }
                    }
                    if (expired) {  // no longer in this team
                        // For a team missing from the server list, its chats are deleted before
                        // its info row.
                        MQTTDbOperation.getInstance().deleteTeamChatById(info.getTeamId());
                        MQTTDbOperation.getInstance().deleteTeamInfoById(info.getTeamId());
                    }
                }

                // Reloaded so the second pass compares against the rows left after the deletions
                // above.
                teamInfoList = MQTTDbOperation.getInstance().getTeamList();

                for (MessageProto.GeneralMsg teamMsg : list) {
                    TeamInfo serverTeam = new TeamInfo(teamMsg);
                    boolean isInLocalTeam = false;

                    for (TeamInfo info : teamInfoList) {  // still in team
                        if (info.getTeamId() == serverTeam.getTeamId()) {
                            isInLocalTeam = true;
                        }
                    }

                    // Teams already stored are updated from the server copy; only ids missing
                    // locally are inserted with saveTeamInfo.
                    if (isInLocalTeam) {  // already exist
                        MQTTDbOperation.getInstance().updateTeamInfo(serverTeam);
                        continue;
                    }
                    MQTTDbOperation.getInstance().saveTeamInfo(teamMsg);
                }
            }

            // The event carries the raw set, not the TeamInfo objects built above.
            mqttEvent.setMonkeyKinMsg(msgSet);
        }
    }

    /**
     * Topic 11017: saves the team to the database and attaches whatever saveTeamInfo returns.
     */
    private void singleTeamInfo(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {

        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)) {
            mqttEvent.setMonkeyKinMsg(MQTTDbOperation.getInstance().saveTeamInfo(generalMsg));
        }
    }

    private void isCreateTeamOkOrFail(EventMsgArrived mqttEvent, byte[] body)  throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)) {
            mqttEvent.setMonkeyKinMsg(new CreateTeamResp(generalMsg));
        }
    }

    /**
     * Topic 11010: builds GroupInfoResp from the response type, count and group list of a
     * GroupListMsg.
     */
    private void querySingleGroupInfoOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException  {
        MessageProto.GroupListMsg groupListMsg = MQTTPacketUtil.parseGroupListMsg(body);
        if(!Null.isNull(groupListMsg)) {
            mqttEvent.setMonkeyKinMsg(new GroupInfoResp(groupListMsg.getResponseType(),
                    groupListMsg.getCount(),
                    groupListMsg.getGroupList()));
        }
    }

    /**
     * Topic 10010: flags the event as a login response and attaches the raw message; after a null
     * parse neither is set.
     */
    private void loginResponse(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        
        MessageProto.GeneralMsg loginResponse = MQTTPacketUtil.parseGeneralMsg(body);
        
        if (!Null.isNull(loginResponse)) {
            mqttEvent.setLoginResponse(true);
            mqttEvent.setMonkeyKinMsg(loginResponse);
        }
        
    }
    
    /**
     * Topic 11009: wraps the GeneralMsg in GroupGrantResp.
     */
    private void isGroupGrantOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)) {
            mqttEvent.setMonkeyKinMsg(new GroupGrantResp(generalMsg));
        }
    }
    
    /**
     * Topic 11003: wraps the GeneralMsg in ModifyGroupNickNameResp.
     */
    private void isGroupUserInfoChangeOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(!Null.isNull(generalMsg)) {
            mqttEvent.setMonkeyKinMsg(new ModifyGroupNickNameResp(generalMsg));
        }
    }
    
    /**
     * Topic 11004: the whole GroupListMsg goes into FetchGroupListResp.
     */
    private void isFetchGroupListOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GroupListMsg groupListMsg = MQTTPacketUtil.parseGroupListMsg(body);
        if(!Null.isNull(groupListMsg)) {
            mqttEvent.setMonkeyKinMsg(new FetchGroupListResp(groupListMsg));
        }
    }
    
    /**
     * Topics 11006 and 11007: wraps the GeneralMsg in UpdateGroupSettingsResp.
     */
    private void isGroupSettingChangeOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(generalMsg != null) {
            mqttEvent.setMonkeyKinMsg(new UpdateGroupSettingsResp(generalMsg));
        }
    }
    
    /**
     * Topic 11008: wraps the GeneralMsg in RemoveMemberResp.
     */
    private void isRemoveMemberOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(generalMsg != null) {
            mqttEvent.setMonkeyKinMsg(new RemoveMemberResp(generalMsg));
        }
    }
    
    /**
     * Topic 11002: wraps the GeneralMsg in ExitGroupChatResp.
     */
    private void isExitGroupOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(generalMsg != null) {
            mqttEvent.setMonkeyKinMsg(new ExitGroupChatResp(generalMsg));
        }
    }
    
    /**
     * Topic 11005: parses a GroupUserListMsg, not a GeneralMsg, into FetchGroupMemberResp.
     */
    private void fetchGroupUserList(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GroupUserListMsg generalGroupUserMsgList = MQTTPacketUtil.parseGroupUserListMsg(body);
        if(!Null.isNull(generalGroupUserMsgList)) {
            mqttEvent.setMonkeyKinMsg(new FetchGroupMemberResp(generalGroupUserMsgList));
        }
    }
    
    /**
     * Topic 11001: wraps the GeneralMsg in JoinGroupResp.
     */
    private void isJoinGroupOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(generalMsg != null) {
            mqttEvent.setMonkeyKinMsg(new JoinGroupResp(generalMsg));
        }
    }
    
    /**
     * Topic 11000: wraps the GeneralMsg in CreateGroupResp.
     */
    private void isGroupCreatedOkOrFail(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(generalMsg != null) {
            mqttEvent.setMonkeyKinMsg(new CreateGroupResp(generalMsg));
        }
    }
    
    /**
     * Topic 10009: wraps the GeneralMsg in ChatRoomInfo.
     */
    private void singleChatRoomInfoChanged(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg generalMsg = MQTTPacketUtil.parseGeneralMsg(body);
        if(generalMsg != null) {
            mqttEvent.setMonkeyKinMsg(new ChatRoomInfo(generalMsg));
        }
    }
    
    /**
     * Topic 10002: the message type says what changed. Types 19, 23 and 25 attach a NewMsgArrive
     * with the type and longParam1 and ask MQTTAgent to fetch new private, group or team messages;
     * 100004 attaches the message, flags a kick-off and logs out; other types attach nothing
     * unless GroupRespType accepts them.
     */
    private void hasNewMsgsNeedFetch(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        MessageProto.GeneralMsg readRefresh = MQTTPacketUtil.parseGeneralMsg(body);
        
        if (readRefresh != null) {
            
            if (readRefresh.getType() == 19) {
                mqttEvent.setMonkeyKinMsg(new NewMsgArrive(readRefresh.getType(), readRefresh.getLongParam1()));
                MQTTAgent.getInstance().fetchNewPrivateMsg();
                
            } else if (readRefresh.getType() == 23) {
                mqttEvent.setMonkeyKinMsg(new NewMsgArrive(readRefresh.getType(), readRefresh.getLongParam1()));
                MQTTAgent.getInstance().fetchNewGroupChatMsg();
           } else if (readRefresh.getType() == 25) {
                mqttEvent.setMonkeyKinMsg(new NewMsgArrive(readRefresh.getType(), readRefresh.getLongParam1()));
                MQTTAgent.getInstance().fetchNewTeamChatMsg();
           } else if (readRefresh.getType() == 100004) { // kick off
                if(!Null.isNull(readRefresh)) { 
                    mqttEvent.setMonkeyKinMsg(readRefresh); 
                    mqttEvent.setKickOff(true);
                }

                // Logout runs before the event is posted, because onMessageArrived posts only
                // after this method returns.
                MQTTAgent.getInstance().logout(MQTTAgent.getInstance().mContext);
            }
            
            // system notice
            if (GroupRespType.isBelongGroupRespType(readRefresh.getType())) {
                // Checked after the type chain, so for any type GroupRespType accepts, this notice
                // replaces whatever the chain attached.
                mqttEvent.setMonkeyKinMsg(new GroupChatSystemNotice(readRefresh));
            }
        }
    }

    /**
     * Handles the server's acknowledgement of a sent chat message.
     */
    private boolean whenReceiveAnswer(byte[] body) throws InvalidProtocolBufferException {
        
        // The code reads intParam1 as the local temp id, intParam2 as the ack code, longParam1 as
        // the server message id, longParam2 as the server time and strParam1 as the error text
        // used on failure.
        MessageProto.GeneralMsg answerMsgRcv = MQTTPacketUtil.parseGeneralMsg(body);
        if (!Null.isNull(answerMsgRcv)) {
            int tempId = answerMsgRcv.getIntParam1();
            int ackCode = answerMsgRcv.getIntParam2();
            long msgId = answerMsgRcv.getLongParam1();
            long msgTime = answerMsgRcv.getLongParam2();
            String strParam1 = answerMsgRcv.getStrParam1();
            
            LogUtil.d(String.format("chat room msg send result:%s, msg temp Id:%s", ackCode, tempId));
            EventMsgSend result = new EventMsgSend(10008);
            
            long oldTime = 0;
            if (ackCode == ErrorMsgHandler.ChatRoomMsgSendStatus.STATUS_SUCCESS) { // success
                
                // A temp id of zero or below skips the database update but still posts success
                // with that id.
                if (tempId > 0) {
                    // With a server time, the three-argument update returns the previously stored
                    // time, posted as oldtime; without one oldTime stays 0. Example: msgTime 0
                    // takes the two-argument update and the event gets time 0 and oldtime 0.
                    if (msgTime > 0){
                        oldTime = MQTTDbOperation.getInstance().updateSendingMsgSuccess(tempId, msgId, msgTime);
                    } else {
                        MQTTDbOperation.getInstance().updateSendingMsgSuccess(tempId, msgId);
                    }
                }
                result.status = MQTTEvent.STATUS_BUSSINESS_SUCCESS;
                result.setMsgTempId(tempId);
                result.setMsgId(msgId);
                result.setTime(msgTime);
                result.setOldtime(oldTime);
            } else {
                // Any other ack code marks the message failed, even for a non-positive temp id,
                // and the event carries the server's code and text.
                MQTTDbOperation.getInstance().updateSendingMsgFail(tempId);
                result.status = MQTTEvent.STATUS_FAIL;
                result.setAckCode(ackCode);
                result.setMsgTempId(tempId);
                result.setErrorMsg(strParam1);
            }

            // Posted here rather than in onMessageArrived; returning true makes the caller skip
            // posting the arrived event.
            MQTTAgent.getInstance().postMsgEvent(result);
            return true; // has post msg event, just return
        }
        
        // Reached only when parsing produced no message; the caller then posts its empty arrived
        // event.
        return false; // need post msg event
    }
    
    /**
     * Topics 10004 and 10011: stores the read position and messages of a MessageInfoSetMsg, fills
     * the event, may show a notification, and raises unread counts for team messages.
     */
    private void receiveNewMsgs(String topic, EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        
        MessageProto.MessageInfoSetMsg messageInfoSetMsg = MQTTPacketUtil.parseMessageInfoSetMsg(body);
        
        if (!Null.isNull(messageInfoSetMsg)) {
            
            // Type 1 updates the private-chat read id, 2 the group-chat one and 5 the team-chat
            // one; a read id of -1 marks the batch as history.
            int msgType = messageInfoSetMsg.getType();
            long currentReadMsgId = messageInfoSetMsg.getReadId();
            // Private chat syncs without passing the id and even when it is -1, unlike the group
            // and team branches below.
            if (msgType == 1) {
                MQTTDbOperation.getInstance().updatePrivateChatReadId(currentReadMsgId);
                MQTTAgent.getInstance().syncPrivateChatReadId();
            } else if (msgType == 2) {
                MQTTDbOperation.getInstance().updateGroupChatReadId(currentReadMsgId);
                
                if (currentReadMsgId != -1) {
                    MQTTAgent.getInstance().syncGroupChatReadId(currentReadMsgId);
                }
            } else if (msgType == 5) {
                MQTTDbOperation.getInstance().updateTeamChatReadId(currentReadMsgId);

                if (currentReadMsgId != -1) {
                    MQTTAgent.getInstance().syncTeamChatReadId(currentReadMsgId);
                }
            }
            
            List<MessageProto.MessageInfoMsg> messageInfoMsgList = messageInfoSetMsg.getMsgInfosList();
            
            // An empty message list stops here, after the read id has already been stored.
            if (!Null.isEmpty(messageInfoMsgList)) {
                
                LogUtil.d("聊天消息：" + messageInfoMsgList.toString());
                
                // Messages are saved before anything is attached, and the event carries the
                // ChatMsg rows returned by the save.
                List<ChatMsg> chatMsgList = MQTTDbOperation.getInstance().saveChatMsgSet(messageInfoMsgList);
                
                if (!Null.isNull(mqttEvent)) {
                    mqttEvent.setChatMsgs(chatMsgList);
                    mqttEvent.setMsgType(msgType);
                    // Read id -1 marks the batch as history; only topic "10011" equals
                    // String.valueOf(10011), so topic 10004 never sets oldMsg.
                    mqttEvent.setHistoryMsg(currentReadMsgId == -1);
                    mqttEvent.setOldMsg(String.valueOf(10011).equals(topic));
                    
                    if (MQTTAgent.getInstance().shouldShowNotificationProxy()) {
                        // Only the last message of the batch decides whether a notification is
                        // shown and for which sender.
                        ChatMsg msgLast = MQTTDBStoreImpl_.messageInfo2ChatMsg(messageInfoMsgList.get(messageInfoMsgList.size() - 1));
                        Long senderId = msgLast.getSenderId();
                        
                        
                        // No notification when the open private chat is with this sender or the
                        // open group label equals the sender id; after that, type 3 is never
                        // notified and type 4 is skipped only when no private or group chat is
                        // open.
                        if ((MQTTAgent.getInstance().isPrivateChat && senderId.toString().equals(MQTTAgent.getInstance().getCurrentUserChatTo())) ||
                                (MQTTAgent.getInstance().isGroupChat && senderId.toString().equals(MQTTAgent.getInstance().getCurrentGroupLabel()))) {
                            // the conversation is already open, no notification
                        } else if ((msgType == 4 && !MQTTAgent.getInstance().isPrivateChat && !MQTTAgent.getInstance().isGroupChat) ||
                                msgType == 3) {
                            // no notification for these message types
                        } else {  //send notify
                            
                            // Notification content comes from the sender's newest stored
                            // private-chat message, limit 1; an empty result shows nothing.
                            List<ChatMsg> chatMsgs = MQTTDbOperation.getInstance().getPrivateChatMsgLimitDesc(msgLast.getSenderId(),
                                    1);
                            if (chatMsgs != null && chatMsgs.size() > 0) {
                                
                                // The message parser may return null, and then nothing is shown;
                                // otherwise the send time of that stored message is passed along.
                                Notification notification = MQTTAgent.getInstance().getMessageParser().parse(chatMsgs.get
                                        (0), msgType);
                                if (!Null.isNull(notification)) {
                                    MQTTAgent.getInstance().showNotification(senderId, notification, msgType, chatMsgs.get
                                            (0).getSendTime());
                                }
                            }
                        }
                    }
                }

                // For team messages, each one raises the unread count in its team's TeamInfo row,
                // except messages from the current user, the six listed son types and messages for
                // the currently open team.
                if (msgType == 5) {
                    for (MessageProto.MessageInfoMsg msg : messageInfoMsgList) {
                        // save team info 1 redpoint cnt
                        ChatMsg chatMsg = MQTTDBStoreImpl_.messageInfo2ChatMsg(msg);
                        // Compared as strings so the user name and the numeric sender id can be
                        // matched.
                        if(!String.valueOf(ConnectionDelegate.getInstance().getUserName()).equals(String.valueOf(chatMsg.getSenderId()))) {

                            int sonType = chatMsg.getSonType();
                            if(sonType == 12
                                    || sonType == 13
                                    || sonType == 14
                                    || sonType == 9
                                    || sonType == 10
                                    || sonType == 16) {
                                continue;
                            }

                            // The topic name must be numeric; Integer.parseInt throws
                            // NumberFormatException otherwise.
                            int topicName = Integer.parseInt(chatMsg.getTopicName());  // team id equals to topicName
                            if (MQTTAgent.getInstance().getCurrentTeamId() == topicName) {
                                continue;
                            }

                            // A team with no stored row is not counted.
                            TeamInfo teamInfo = MQTTDbOperation.getInstance().getTeamInfo(Integer.parseInt(chatMsg.getTopicName()));
                            if(teamInfo != null) {
                                int unReadMsgCount = teamInfo.getUnReadMsgCount();  // for team id

                                // Pre-increment writes the new value: a stored count of 3 becomes
                                // 4. Each qualifying message reads and writes the row again, so a
                                // batch of n such messages adds n.
                                MQTTDbOperation.getInstance().updateTeamInfoOneFiled(topicName, "unReadMsgCount", ++unReadMsgCount);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 接收公开群聊房间列表
     */
    
    private void receiveChatRoomList(EventMsgArrived mqttEvent, byte[] body) throws InvalidProtocolBufferException {
        
        // Topic 10007: a GeneralMsgSet whose entries are the rooms.
        MessageProto.GeneralMsgSet generalMsgSet = MQTTPacketUtil.parseGeneralMsgSet(body);
        
        if (!Null.isNull(generalMsgSet)) {
            
            List<MessageProto.GeneralMsg> generalMsgs = generalMsgSet.getGeneralMsgsList();
            
            // Rooms are saved only when the list is non-empty; an empty list leaves the stored
            // rooms unchanged but still puts an empty list on the event.
            if (!Null.isEmpty(generalMsgs)) {
                LogUtil.d("房间列表：" + generalMsgs.toString());
                MQTTDbOperation.getInstance().savePublicRoomList(generalMsgs);
            } else {
                LogUtil.d("当前暂无开放的房间");
            }
            // Attached as a new ArrayList copy of the protobuf list rather than the list itself.
            mqttEvent.setMonkeyKinMsg(new ArrayList<>(generalMsgs));
        }
    }
}
