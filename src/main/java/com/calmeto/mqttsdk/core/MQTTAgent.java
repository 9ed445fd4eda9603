/*
 * Acts as the single app-facing entry point of an MQTT chat client. It turns login, group, team,
 * hall and chat calls into protobuf payloads tagged with a numeric request id and hands them to
 * the adapter held by ConnectionDelegate, fetching that adapter again before every send. Chat
 * sends also go through MQTTPacketUtil to build the message and through MQTTDbOperation to store
 * it and to record failures. Events reach the registered listeners through postMsgEvent, which
 * replays them on the Handler's thread. init must run before most calls, because preferences,
 * packet building, notifications and the nested Settings builder all use the Context it stores.
 */
package com.calmeto.mqttsdk.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.MQTTAdapter;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDBStore;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.httputil.HttpRequestListener;
import com.calmeto.mqttsdk.httputil.HttpUtil;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.LogUtil;
import com.calmeto.mqttsdk.utils.MQTTPacketUtil;
import com.calmeto.mqttsdk.utils.Null;
import com.calmeto.mqttsdk.utils.PreferencesUtils;
import com.calmeto.mqttsdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance exists, created eagerly in INSTANCE and reached through getInstance; the private
 * constructor means every caller shares the same listeners, cached adapter and chat-state fields.
 */
public class MQTTAgent {
	/**
	 * Set only by init. Settings, credential persistence, packet building and the notification
	 * lookup all read it, so calls made before init run with a null Context.
	 */
	Context mContext;
    /**
     * Set true by loginAnonymous and false by loginWithAuthor; logout leaves it as it was.
     */
    public boolean isAnonymous = false;
    /**
     * Holds the logged-in id as text: the decimal username after loginWithAuthor, anonymousName as
     * a string after loginAnonymous, and null after logout.
     */
    private String currentLoginUserId;
    /**
     * Cached copy of ConnectionDelegate's adapter, refreshed by initMQTTAdapter before each
     * publish and each isConnected, so between those calls it can lag behind the delegate.
     */
    private MQTTAdapter mMQTTAdapter = null;
    /**
     * Kept newest-first, because registration inserts at index 0; nulls and duplicates are never
     * added.
     */
    private List<MQTTMessageListener> mMessageListeners = new ArrayList<>();
    /**
     * Built with the no-argument constructor while INSTANCE is created, so it binds to the Looper
     * of the thread that first loads this class, and every listener callback runs on that thread.
     */
    private Handler mHandler = new Handler();
    private String currentUserChatTo;
    private String currentGroupLabel;
    private String currentAnonymousId;
    /**
     * This and the other two notification times hold the latest time already shown for each kind
     * handled by showNotification; they start at zero and only move forward.
     */
    private long groupChatNotificationTime;
    private long privateChatNotificationTime;
    /**
     * Stays -1 until setCurrentTeamId is called.
     */
    private int currentTeamId = -1;
    private long systemNotificationTime;
    /**
     * While this is null, shouldShowNotificationProxy reports false.
     */
    private MessageParser mMessageParser;
    private boolean isTeamChat;
    boolean isGroupChat;
    boolean isPrivateChat;
    /**
     * Looked up lazily from mContext on the first notify or cancel, then reused.
     */
    private NotificationManager mNotificationManager;
    String mUniqueIdentity;
    /**
     * Recorded as currentLoginUserId for anonymous sessions, which turns it into the string
     * "-8888".
     */
    static final long anonymousName = -8888;
    /**
     * Built during class initialization, which the JVM runs once, so getInstance needs no locking.
     */
    private static MQTTAgent INSTANCE = new MQTTAgent();

    private MQTTAgent(){

    }
    public static MQTTAgent getInstance() {
		return INSTANCE;
	}

    /**
     * Stores the Context, takes the current adapter and sets MQTTDbOperation's defaults; it
     * returns this so settings() or a login call can be chained onto it.
     */
    public MQTTAgent init(Context context){
        this.mContext = context;
        initMQTTAdapter();
        MQTTDbOperation.getInstance().initDefault();
        return this;
    }

    public String getCurrentLoginUserId() {
        return currentLoginUserId;
    }

    /**
     * A new listener goes to the front, so postMsgEvent notifies the most recently registered
     * listener first.
     */
    public void registerMsgListener(MQTTMessageListener mMQTTMessageListener){
        if (Null.isNull(mMQTTMessageListener)){
            return;
        }

        if (mMessageListeners.contains(mMQTTMessageListener)){
            return;
        }
        mMessageListeners.add(0, mMQTTMessageListener);
    }

    /**
     * Null and unknown listeners are ignored. A removal counts from the next dispatch, because
     * postMsgEvent loops over a copy of the list made when it runs.
     */
    public void unRegisterMsgListener(MQTTMessageListener mMQTTMessageListener){
        if (Null.isNull(mMQTTMessageListener)){
            return;
        }

        if (!mMessageListeners.contains(mMQTTMessageListener)){
            return;
        }
        if (mMessageListeners.contains(mMQTTMessageListener)){
            mMessageListeners.remove(mMQTTMessageListener);
        }
    }

    /**
     * The identity is saved first, even if the request then fails. The GET goes to the configured
     * anonymous-registration host with the identity as the clientId query value, and the reply
     * goes to callback. An exception thrown while starting the request is reported as onError with
     * code -1 when a callback was given, then printed.
     */
    void registerAnonymousIdentity(String uniqueIdentity, HttpRequestListener callback){
        mUniqueIdentity = uniqueIdentity;
        String url = String.format("http://%s%s%s", MQTTConfig.REGISTER_ANONYMOUS_IDENTITY_HOST, "/authentication?clientId=", uniqueIdentity);
        try {
            HttpUtil.sendHttpGetRequest(url, callback);
        } catch (Exception e) {
            if (!Null.isNull(callback)){
                callback.onError(-1, e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Sends a send event with request id 30, the id every chat publish uses, and STATUS_FAIL,
     * through the usual listener dispatch.
     */
    public void postPrivateMsgFailEvent(){
        EventMsgSend event = new EventMsgSend(30, MQTTEvent.STATUS_FAIL);
        postMsgEvent(event);
    }

    /**
     * Returns at once when nobody is listening. Otherwise the event is delivered later on the
     * Handler's thread, and the list is copied at that moment, so a listener that registers or
     * unregisters inside its callback does not break the loop. Event types other than the five
     * checked here are dropped with no notice.
     */
    void postMsgEvent(final MQTTEvent mqttEvent){
        if (mMessageListeners.isEmpty()){
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mqttEvent instanceof EventMsgSend){
                    for (MQTTMessageListener listener : new ArrayList<>(mMessageListeners)){
                        listener.onMsgSend((EventMsgSend)mqttEvent);
                    }
                }else if (mqttEvent instanceof EventMsgArrived){
                    for (MQTTMessageListener listener : new ArrayList<>(mMessageListeners)){
                        listener.onMsgArrived((EventMsgArrived)mqttEvent);
                    }
                }else if (mqttEvent instanceof EventConnectionLos){
                    for (MQTTMessageListener listener : new ArrayList<>(mMessageListeners)){
                        listener.onDisconnect((EventConnectionLos)mqttEvent);
                    }
                }else if (mqttEvent instanceof EventConnect){
                    for (MQTTMessageListener listener : new ArrayList<>(mMessageListeners)){
                        listener.onConnect((EventConnect)mqttEvent);
                    }
                }else if (mqttEvent instanceof EventCommand){
                    for (MQTTMessageListener listener : new ArrayList<>(mMessageListeners)){
                        listener.onCommandSend((EventCommand)mqttEvent);
                    }
                }
            }
        });
    }

    /**
     * Re-reads the adapter from ConnectionDelegate on every call, so a rebind or unbind of the
     * service shows up at the next send; a null result turns sends into no-ops.
     */
    private void initMQTTAdapter(){
        mMQTTAdapter = ConnectionDelegate.getInstance().getMQTTAdapter();
    }

    /**
     * Marks the session anonymous and records clientId before handing off to ConnectionDelegate;
     * no credentials are written to preferences.
     */
    public void loginAnonymous(Context context, String clientId) {
        this.isAnonymous = true;
        this.currentLoginUserId = anonymousName + "";
        this.currentAnonymousId = clientId;
        ConnectionDelegate.getInstance().loginAnonymous(context, clientId, false);
    }

    /**
     * The fields are set and the delegate login starts before the check, so invalid input still
     * reaches ConnectionDelegate. Only a positive username with a non-empty password is saved; for
     * example, username 0 or an empty password logs in without overwriting the stored values.
     */
    public void loginWithAuthor(Context context, long username, String password) {
        this.isAnonymous = false;
        this.currentLoginUserId = username + "";
        ConnectionDelegate.getInstance().loginWithAuthor(context, username, password);

        if (username <= 0 || TextUtils.isEmpty(password)) {
            return;
        }
        // Uses the Context saved by init rather than the context argument.
        PreferencesUtils preferencesUtils = PreferencesUtils.getDefaultInstance(mContext);
        preferencesUtils.setLong(Settings.KEY_USERNAME, username);
        preferencesUtils.setString(Settings.KEY_PASSWORD, password);
    }



    public void reconnectIfNecessary() {
        ConnectionDelegate.getInstance().reconnectIfNecessary();
    }

    /**
     * Clears the login id and logs out through the delegate, then overwrites the stored
     * credentials with 0 and an empty string, the same values loginWithAuthor refuses to save.
     */
    public void logout(Context context) {
        this.currentLoginUserId = null;
        ConnectionDelegate.getInstance().logout(context);
        PreferencesUtils preferencesUtils = PreferencesUtils.getDefaultInstance(mContext);
        preferencesUtils.setLong(Settings.KEY_USERNAME, 0);
        preferencesUtils.setString(Settings.KEY_PASSWORD, "");
    }

    /**
     * A missing adapter and a RemoteException both give false, so a broken link to the service
     * reads as disconnected.
     */
    public boolean isConnected(){
        initMQTTAdapter(); // the service's current link, not the one the last publish saw
        if (!Null.isNull(mMQTTAdapter)){
            try {
                return mMQTTAdapter.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Room and group ids are kept in MQTTDbOperation, while the label, chat target and team id are
     * kept in fields of this object.
     */
    public void setCurrentRoomId(int roomId){
        MQTTDbOperation.getInstance().setCurrentRoomId(roomId);
    }

    private void setCurrentGroupId(int groupId){
        MQTTDbOperation.getInstance().setCurrentGroupId(groupId);
    }

    String getCurrentGroupLabel() {
        return currentGroupLabel;
    }

    public void setCurrentGroupLabel(String currentGroupLabel) {
        this.currentGroupLabel = currentGroupLabel;
    }

    String getCurrentUserChatTo() {
        return currentUserChatTo;
    }

    public void setCurrentUserChatTo(String currentUserChatTo) {
        this.currentUserChatTo = currentUserChatTo;
    }

    /**
     * Asks the server for messages after the locally stored read id. The three fetchNew methods
     * differ only in the type value and the read id they load, and they use the same type values
     * that the matching syncReadId methods send.
     */
    void fetchNewPrivateMsg(){
        long start = MQTTDbOperation.getInstance().readPrivateChatReadId();
        fetchNewMsg(1, start);
    }

    void fetchNewGroupChatMsg(){
        long start = MQTTDbOperation.getInstance().readGroupChatReadId();
        fetchNewMsg(2, start);
    }

    void fetchNewTeamChatMsg(){
        long start = MQTTDbOperation.getInstance().readTeamChatReadId();
        fetchNewMsg(5, start);
    }

    /**
     * Packs the range, peer id, chat type and page size into one GeneralMsg sent as request 39.
     * Nothing is checked, so a start after end or a zero pageSize goes out unchanged.
     */
    public void fetchHistoryMsgs(long start, long end,long userId, int chatType, int pageSize){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setType(chatType)
                .setIntParam1(pageSize)
                .setLongParam1(start)
                .setLongParam2(end)
                .setLongParam3(userId)
                .build();
        publish(39, generalMsg.toByteArray());
    }

    /**
     * Shares request 40 with deletePrivateMsgById. This one fills longParam1 with the peer id and
     * leaves strParam1 unset, and the other does the reverse.
     */
    public void deleteUserAllPrivateMsg(long targetId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setLongParam1(targetId)
                .build();
        publish(40, generalMsg.toByteArray());
    }

    /**
     * Null or empty input sends nothing.
     */
    public void deletePrivateMsgById(long... msgIds){
        if (msgIds == null || msgIds.length == 0){
            return;
        }
        int len = msgIds.length;
        // The capacity is only an initial size; the builder grows past it for ids longer than one
        // digit.
        StringBuilder msgid = new StringBuilder(len);
        // Joins the ids with commas and no trailing separator: ids 5, 7 and 9 give "5,7,9", and a
        // single id 5 gives "5".
        for (int i = 0; i < len; i++){
            if (i == len - 1){
                msgid.append(msgIds[i]);
            }else {
                msgid.append(msgIds[i] + ",");
            }
        }

        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setStrParam1(msgid.toString())
                .build();
        publish(40, generalMsg.toByteArray());
    }

    public void fetchRecentUsers(){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setType(1)
                .build();
        publish(41, generalMsg.toByteArray());
    }

    /**
     * Shared body of the fetchNew methods: type picks the chat kind, and start is the read id to
     * fetch after, sent as request 31.
     */
    private void fetchNewMsg(int type, long start){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setType(type)
                .setLongParam1(start).build();
        publish(31, generalMsg.toByteArray());
    }

    /**
     * Unlike the group and team versions, which take the id as an argument, this one reads the
     * private read id from MQTTDbOperation and sends whatever was last stored there.
     */
    void syncPrivateChatReadId(){
        long readId = MQTTDbOperation.getInstance().readPrivateChatReadId();
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setType(1)
                .setLongParam1(readId).build();
        publish(32, generalMsg.toByteArray());
    }

    void syncGroupChatReadId(long groupReadID){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setType(2)
                .setLongParam1(groupReadID).build();
        publish(32, generalMsg.toByteArray());
    }

    void syncTeamChatReadId(long teamReadId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setType(5)
                .setLongParam1(teamReadId).build();
        publish(32, generalMsg.toByteArray());
    }

    /**
     * Every argument goes straight into the builder for request 18. Protobuf's generated builders
     * throw NullPointerException for a null string, so a null argument stops the call before
     * anything is sent.
     */
    public void createGroup(int allowJoin , int isVisible, int neverExpire, String group, String topic,
                            String description, String location, String resource){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(allowJoin)
                .setIntParam2(isVisible)
                .setIntParam3(neverExpire)
                .setStrParam1(group)
                .setStrParam2(topic)
                .setStrParam3(description)
                .setStrParam4(location)
                .setStrParam5(resource)
                .build();
        publish(18, generalMsg.toByteArray());
    }

    /**
     * Records groupId as the current group in MQTTDbOperation before sending, so it stays recorded
     * even when no adapter is available to publish.
     */
    public void joinGroup(int groupId, int type, int provider, String content, String additional, String fromWhere){
        getInstance().setCurrentGroupId(groupId);
        // The two builders differ only in strParam3: it is set when additional is present and left
        // unset otherwise, since protobuf builders do not accept a null string.
        MessageProto.GeneralMsg generalMsg = Null.isNull(additional)
                ? MessageProto.GeneralMsg.newBuilder()
                    .setIntParam1(groupId)
                    .setIntParam2(type)
                    .setIntParam3(provider)
                    .setStrParam1(content)
                    .setStrParam2(fromWhere)
                    .build()
                : MessageProto.GeneralMsg.newBuilder()
                    .setIntParam1(groupId)
                    .setIntParam2(type)
                    .setIntParam3(provider)
                    .setStrParam1(content)
                    .setStrParam2(fromWhere)
                    .setStrParam3(additional)
                    .build();
        publish(19, generalMsg.toByteArray());
    }

    public void fetchGroupMemberList(int groupId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .build();
        publish(22, generalMsg.toByteArray());
    }

    /**
     * Ids of zero or less are ignored before anything is built.
     */
    public void exitGroupChat(int groupId){
        if (groupId <= 0){
            return;
        }
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .build();
        publish(20, generalMsg.toByteArray());
    }

    public void removeMember(int groupId, long targetId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .setLongParam1(targetId)
                .build();
        publish(21, generalMsg.toByteArray());
    }

    /**
     * topic fills strParam1 and info fills strParam5, leaving strParam2 to strParam4 unset;
     * request 23.
     */
    public void updateGroupChatSettings(int allowJoin, int newId, String topic, String info){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(allowJoin)
                .setIntParam2(newId)
                .setStrParam1(topic)
                .setStrParam5(info)
                .build();
        publish(23, generalMsg.toByteArray());
    }

    public void fetchGroupList(int currentPage, int totalCount){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(currentPage)
                .setIntParam2(totalCount)
                .build();
        publish(24, generalMsg.toByteArray());
    }

    /**
     * Request 26 carries no payload; publish passes the null array on to the adapter unchanged.
     */
    public void matchGroup(){
        publish(26, null);

    }

    public void destroyGroup(int groupId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .build();
        publish(27, generalMsg.toByteArray());
    }

    public void searchGroup(String key){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setStrParam1(key)
                .build();
        publish(25, generalMsg.toByteArray());
    }


    /**
     * intParam2 is skipped, because oldProvider goes into intParam3; request 28.
     */
    public void modifyGroupResource(int groupId,int oldProvider, String oldContent, String newContent){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .setIntParam3(oldProvider)
                .setStrParam1(oldContent)
                .setStrParam2(newContent)
                .build();
        publish(28, generalMsg.toByteArray());
    }

    public void groupGrant(int groupId, long userId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .setLongParam1(userId)
                .build();
        publish(29, generalMsg.toByteArray());
    }

    public void querySingleGroupInfo(int groupId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .build();
        publish(44, generalMsg.toByteArray());
    }

    /**
     * neverExpire travels as a long in longParam1, while memberCount and requestPassword fill
     * intParam1 and intParam2; request 45.
     */
    public void createTeam(String group, String topic, String bulletin, String target, String location, long neverExpire, int memberCount, int requestPassword){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setStrParam1(group)
                .setStrParam2(topic)
                .setStrParam3(bulletin)
                .setStrParam4(target)
                .setStrParam5(location)
                .setLongParam1(neverExpire)
                .setIntParam1(memberCount)
                .setIntParam2(requestPassword)
                .build();
        publish(45, generalMsg.toByteArray());
    }

    /**
     * The three ints fill intParam1 to intParam3, and nonce and sessionId fill strParam1 and
     * strParam2; request 47.
     */
    public void wantToJoinTeam(int teamId, int stated, int additional, String nonce, String sessionId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamId)
                .setIntParam2(stated)
                .setIntParam3(additional)
                .setStrParam1(nonce)
                .setStrParam2(sessionId)
                .build();
        publish(47, generalMsg.toByteArray());
    }

    public void wantToExitTeam(int teamId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamId)
                .build();
        publish(48, generalMsg.toByteArray());
    }

    /**
     * choice sits in intParam2 between the team id and the member id in longParam1; request 49.
     */
    public void operateJoinTeamEntry(int teamID, int choice, long memberID){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamID)
                .setIntParam2(choice)
                .setLongParam1(memberID)
                .build();
        publish(49, generalMsg.toByteArray());
    }

    public void kickPeopleFromTeam(int teamId, long memberID){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamId)
                .setLongParam1(memberID)
                .build();
        publish(50, generalMsg.toByteArray());
    }

    public void dissolveTeam(int teamId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamId)
                .build();
        publish(53, generalMsg.toByteArray());
    }

    /**
     * teamId travels in intParam2 here, whereas the other team requests put the team id in
     * intParam1; request 54.
     */
    public void updateTeamInfo(int memberCount, int teamId, int demandPassword, int neverExpired, String teamName,
                                String topic, String target ){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(memberCount)
                .setIntParam2(teamId)
                .setIntParam3(demandPassword)
                .setIntParam4(neverExpired)
                .setStrParam1(teamName)
                .setStrParam2(topic)
                .setStrParam3(target)
                .build();
        publish(54, generalMsg.toByteArray());
    }

    /**
     * Request 51 with page, page size and gender in intParam1 to intParam3.
     */
    public void getTeamList(int currentPage, int pageSize, int gender){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(currentPage)
                .setIntParam2(pageSize)
                .setIntParam3(gender)
                .build();
        publish(51, generalMsg.toByteArray());
    }

    public void searchTeam(String key){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setStrParam1(key)
                .build();
        publish(52, generalMsg.toByteArray());
    }

    public void changeTeamMemberInfo(String name, String avatar){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setStrParam1(name)
                .setStrParam2(avatar)
                .build();
        publish(55, generalMsg.toByteArray());
    }

    /**
     * Request 57 keyed only by the member id in longParam1.
     */
    public void getSomebodyTeamList(long memberId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setLongParam1(memberId)
                .build();
        publish(57, generalMsg.toByteArray());
    }
    public void getTeamInfo(int teamId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamId)
                .build();
        publish(58, generalMsg.toByteArray());
    }
    /**
     * Request 56 is sent for this call, a lower id than getTeamInfo's 58, so the ids do not follow
     * the method order.
     */
    public void getTeamMemberList(int teamId){
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamId)
                .build();
        publish(56, generalMsg.toByteArray());
    }

     /**
      * Sends a plain request. -1 counts as no request and is skipped, the adapter is fetched
      * again, and a missing adapter or a RemoteException drops the request after printing, with no
      * event posted. The third adapter argument is -1 here, where chat messages pass their tempId.
      */
     private void publish(int requestId, byte[] msg){
        if (requestId == -1){
            return;
        }

        initMQTTAdapter();
        if (!Null.isNull(mMQTTAdapter)){
            try {
                mMQTTAdapter.publish(requestId, msg, -1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The room, group and private families each forward to one private helper that fixes the chat
     * type, and all of them send as request 30.
     */
    public void publishRoomChatTxtMsg(long roomId, long senderId, String senderName, String content){
        publishChatRoomMsg(MQTTMessageType.TXT, roomId, senderId, senderName, content);
    }

    public void publishRoomChatImgMsg(long roomId, long senderId, String senderName, String content){
        publishChatRoomMsg(MQTTMessageType.IMG, roomId, senderId, senderName, content);
    }

    public void publishRoomChatAudioMsg(long roomId, long senderId, String senderName, String content){
        publishChatRoomMsg(MQTTMessageType.AUDIO, roomId, senderId, senderName, content);
    }

    public void publishRoomChatMediaMsg(long roomId, long senderId, String senderName, String content){
        publishChatRoomMsg(MQTTMessageType.MEDIA, roomId, senderId, senderName, content);
    }

    /**
     * Group sends take the sender id before the group id, the order publishGroupChatMsg expects.
     */
    public void publishGroupChatTxtMsg(long fromId, long groupId, String senderName, String content){
        publishGroupChatMsg(MQTTMessageType.TXT, fromId, groupId, senderName, content);
    }

    public void publishGroupChatImgMsg(long fromId, long groupId, String senderName, String content){
        publishGroupChatMsg(MQTTMessageType.IMG, fromId, groupId, senderName, content);
    }

    public void publishGroupChatAudioMsg(long fromId, long groupId, String senderName, String content){
        publishGroupChatMsg(MQTTMessageType.AUDIO, fromId, groupId, senderName, content);
    }

    public void publishGroupChatMediaMsg(long fromId, long groupId, String senderName, String content){
        publishGroupChatMsg(MQTTMessageType.MEDIA, fromId, groupId, senderName, content);
    }

    public void publishPrivateChatTxtMsg(long fromId, long toId, String senderName, String content){
        publishPrivateMsg(MQTTMessageType.TXT, fromId, toId, senderName, content);
    }

    public void publishPrivateChatImgMsg(long fromId, long toId, String senderName, String content){
        publishPrivateMsg(MQTTMessageType.IMG, fromId, toId, senderName, content);
    }

    public void publishPrivateChatAudioMsg(long fromId, long toId, String senderName, String content){
        publishPrivateMsg(MQTTMessageType.AUDIO, fromId, toId, senderName, content);
    }

    public void publishPrivateChatMediaMsg(long fromId, long toId, String senderName, String content){
        publishPrivateMsg(MQTTMessageType.MEDIA, fromId, toId, senderName, content);
    }



    /**
     * Each helper only picks the MQTTChatType; the building, storing and sending happen in the
     * shared publish below.
     */
    private void publishGroupChatMsg(MQTTMessageType type, long senderId, long groupId, String senderName, String content){
        publish(30, MQTTChatType.GroupChat, type, senderId, groupId, senderName, content);
    }

    private void publishChatRoomMsg(MQTTMessageType type, long senderId, long toId, String senderName, String content){
        publish(30, MQTTChatType.ChatRoom, type, senderId, toId, senderName, content);
    }

    private void publishPrivateMsg(MQTTMessageType type, long senderId, long toId, String senderName, String content){
        publish(30, MQTTChatType.PrivateMsg, type, senderId, toId, senderName, content);
    }

    /**
     * Empty content is dropped before the adapter is fetched, and with a null adapter nothing is
     * built or stored. The message is saved through saveChatMsg before it is published with its
     * own tempId, so the local copy exists even when the remote call throws; a RemoteException
     * here is only printed and no fail state is set.
     */
    private void publish(int requestId, MQTTChatType chatType, MQTTMessageType messageType,
                         long senderId, long targetId, String senderName, String content){
        if (requestId == -1){
            return;
        }
        if (StringUtils.isEmpty(content)){
            return;
        }
        initMQTTAdapter();
        if (!Null.isNull(mMQTTAdapter)){
            try {
                MessageProto.MessageInfoMsg messageInfoMsg = MQTTPacketUtil.buildPublisMsg(mContext, chatType, messageType,
                        senderId, targetId, senderName, content);
                MQTTDbOperation.getInstance().saveChatMsg(messageInfoMsg);
                mMQTTAdapter.publish(requestId, messageInfoMsg.toByteArray(), messageInfoMsg.getTempId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resends a stored ChatMsg as request 30 using the rebuilt message's tempId, without saving it
     * again; null input or a missing adapter sends nothing.
     */
    public void republish(ChatMsg chatMsgModel) {
        if (chatMsgModel == null){
            return;
        }

        initMQTTAdapter();
        if (!Null.isNull(mMQTTAdapter)) {
            try {
                MessageProto.MessageInfoMsg messageInfoMsg = MQTTPacketUtil.buildPublisMsg(mContext, chatMsgModel);
                mMQTTAdapter.publish(30, messageInfoMsg.toByteArray(), messageInfoMsg.getTempId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // A positive tempId resends a stored message; otherwise a new one is built and sent.
    public ChatMsg publish(int requestId, MQTTChatType chatType, int messageType,
                           long senderId, long targetId, String senderName, String content, long tempId){
        // The -1 request id is skipped and reported as null, like a message that was never
        // created.
        if (requestId == -1){
            return null;
        }

        // The adapter may be null from here on. The new-message branch still builds and stores the
        // message so the failure can be recorded.
        initMQTTAdapter();
        ChatMsg chatMsg = null;
        try {
            MessageProto.MessageInfoMsg messageInfoMsg;
            // New-message branch, with tempId 0 handed to buildPublisMsg. Group messages are not
            // saved, so chatMsg stays null for them and null is returned even when the send
            // succeeds; any other chat type is saved, and the stored ChatMsg is returned.
            if (tempId <= 0) {
                messageInfoMsg = MQTTPacketUtil.buildPublisMsg(mContext, chatType, messageType, senderId, targetId,
                        senderName, content, 0);
                chatMsg = chatType == MQTTChatType.GroupChat
                        ? chatMsg
                        : MQTTDbOperation.getInstance().saveChatMsg(messageInfoMsg);
                if (!Null.isNull(mMQTTAdapter)) {
                    mMQTTAdapter.publish(requestId, messageInfoMsg.toByteArray(), messageInfoMsg.getTempId());
                } else {
                    // Only a saved message can be marked as failed; for a group message nothing is
                    // marked, because nothing was saved.
                    if (null != chatMsg) {
                        chatMsg.setSendMsgState("fail");
                        MQTTDbOperation.getInstance().updateSendingMsgFail(chatMsg.getTempId());
                    }
                }
            } else {
                // Resend branch: the stored message is looked up by tempId and targetId and
                // rebuilt with its stored tempId. When it is not found or there is no adapter,
                // null is returned, nothing is sent and nothing is marked as failed.
                if (chatType == MQTTChatType.PrivateMsg) {
                    chatMsg = MQTTDbOperation.getInstance().getSingleChatMsg(tempId, targetId);
                    messageInfoMsg = chatMsg != null
                            ? MQTTPacketUtil.buildPublisMsg(mContext, chatType, messageType, senderId, targetId, senderName,
                            content, chatMsg.getTempId())
                            : MQTTPacketUtil.buildPublisMsg(mContext, chatType, messageType, senderId, targetId, senderName,
                            content, 0);
                    if (null == chatMsg || null == messageInfoMsg || mMQTTAdapter == null) {
                        return null;
                    }
                    publishOrReturnMsg(requestId, chatMsg, messageInfoMsg);
                } else if (chatType == MQTTChatType.GroupChat || chatType == MQTTChatType.TeamChat) {
                    chatMsg = chatType == MQTTChatType.GroupChat
                            ? MQTTDbOperation.getInstance().getSingleGroupChatMsg(tempId, targetId)
                            : MQTTDbOperation.getInstance().getSingleTeamChatMsg(tempId, targetId);
                    messageInfoMsg = chatMsg != null
                            ? MQTTPacketUtil.buildPublisMsg(mContext, chatType, messageType, senderId, targetId,
                            senderName, content, chatMsg.getTempId())
                            : MQTTPacketUtil.buildPublisMsg(mContext, chatType, messageType, senderId, targetId, senderName,
                            content, 0);
                    if (null == chatMsg || null == messageInfoMsg || mMQTTAdapter == null) {
                        return null;
                    }
                    publishOrReturnMsg(requestId, chatMsg, messageInfoMsg);
                }
            }
            // A positive tempId with a chat type other than private, group or team reaches this
            // point with chatMsg still null, so nothing is sent and null is returned.
            return chatMsg;
        } catch (RemoteException e) {
            e.printStackTrace();
            if (chatMsg != null) {
                chatMsg.setSendMsgState("fail");
                MQTTDbOperation.getInstance().updateSendingMsgFail(chatMsg.getTempId());
            }
            return chatMsg;
        }
    }

    /**
     * Publishes with the stored ChatMsg's tempId and returns false. It returns true without
     * sending only when the adapter is null, which both callers have already ruled out.
     */
    private boolean publishOrReturnMsg(int requestId, ChatMsg chatMsg, MessageProto.MessageInfoMsg messageInfoMsg) throws RemoteException {
        if (!Null.isNull(mMQTTAdapter)) {
            mMQTTAdapter.publish(requestId, messageInfoMsg.toByteArray(), chatMsg.getTempId());
            return false;
        }
        return true;
    }

    /**
     * Drops a notification whose time is earlier than the last one shown of the same kind; kinds
     * 1, 2 and 3 each keep their own time. With a private time of 1000, a private notification at
     * 900 is skipped and one at 1000 is shown. Any other kind skips the check and updates no time.
     */
    void showNotification(long notificationId, Notification notification, int whichNotification,long notificationTime){
        if (whichNotification == 1){
            if (notificationTime < privateChatNotificationTime){
                return;
            }
            privateChatNotificationTime = notificationTime;
        }else if (whichNotification == 2){
            if (notificationTime < groupChatNotificationTime){
                return;
            }
            groupChatNotificationTime = notificationTime;
        }else if (whichNotification == 3){
            if (notificationTime < systemNotificationTime){
                return;
            }
            systemNotificationTime = notificationTime;
        }

        if (Null.isNull(mNotificationManager)){
            mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The long id is narrowed to int, because NotificationManager ids are ints.
        mNotificationManager.notify((int)notificationId, notification);
    }

    /**
     * Cancels the notification whose int id equals chatTo, which matches the narrowed id
     * showNotification used for it.
     */
    public void removeNotificationByChatTo(int chatTo) {
        if (Null.isNull(mNotificationManager)){
            mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancel(chatTo);
    }

    /**
     * True once a parser is registered; registering null turns it off again.
     */
    boolean shouldShowNotificationProxy() {
        return !(mMessageParser == null);
    }

    public void registerMsgParser(MessageParser messageParser) {
        this.mMessageParser = messageParser;
    }

    MessageParser getMessageParser() {
        return mMessageParser;
    }

    /**
     * Plain flags set from outside; the code shown here only stores them and reads them back.
     */
    public void setPrivateChat(boolean privateChat) {
        isPrivateChat = privateChat;
    }

    public boolean isPrivateChat() {
        return isPrivateChat;
    }

    public void setGroupChat(boolean groupChat) {
        isGroupChat = groupChat;
    }

    public boolean isGroupChat() {
        return isGroupChat;
    }

    public boolean isTeamChat() {
        return isTeamChat;
    }

    public void setIsTeamChat(boolean isTeamChat) {
        this.isTeamChat = isTeamChat;
    }

    int getCurrentTeamId() {
        return currentTeamId;
    }

    public void setCurrentTeamId(int currentTeamId) {
        this.currentTeamId = currentTeamId;
    }

    /**
     * Returns a new Settings on each call, but every instance writes into the same MQTTConfig
     * statics and preferences, so one is as good as another.
     */
    public Settings settings(){
        return new Settings();
    }

    /**
     * Reflects the adapter cached at the last initMQTTAdapter call, so it can be stale until the
     * next publish or isConnected.
     */
    public boolean checkIfIsUnBindService() {
        return mMQTTAdapter == null;
    }

    /**
     * Non-static inner class, so each setter can reach the agent's mContext. Each init method sets
     * the live MQTTConfig value, most also persist it under the matching key, and each returns
     * this for chaining.
     */
    public class Settings {
        /**
         * Preference keys for the persisted settings. KEY_USERNAME and KEY_PASSWORD are also
         * written by loginWithAuthor and logout.
         */
        static final String KEY_MQTT_BROKER = "key_mqtt_broker";
        static final String KEY_MQTT_DEVICE_ID = "key_mqtt_device_id";
        static final String KEY_MQTT_PORT = "key_mqtt_port";
        static final String KEY_MQTT_KEEP_ALIVE = "key_mqtt_keep_alive";
        static final String KEY_MQTT_TIME_OUT = "key_mqtt_time_out";
        static final String KEY_MQTT_CONNECT_RETRY_TIMES = "key_mqtt_connect_retry_times";
        static final String KEY_MQTT_APPENDIX = "key_mqtt_appendix";
        static final String KEY_MQTT_AUDIO_SEND_TIMEOUT = "key_mqtt_audio_send_timeout";
        static final String KEY_MQTT_IMAGE_SEND_TIMEOUT = "key_mqtt_image_send_timeout";
        static final String KEY_MQTT_TXT_SEND_TIMEOUT = "key_mqtt_txt_send_timeout";
        static final String KEY_MQTT_VIDEO_SEND_TIMEOUT = "key_mqtt_video_send_timeout";
        static final String KEY_REGISTER_ANONYMOUS_HOST = "key_register_anonymous_host";
        static final String KEY_USERNAME = "key_username";
        static final String KEY_PASSWORD = "key_password";


        /**
         * Updates the live broker value and its saved copy; nothing in this method reconnects.
         */
        public Settings initServiceHost(String MQTTBroker) {
            MQTTConfig.MQTT_BROKER = MQTTBroker;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setString(KEY_MQTT_BROKER, MQTTBroker);
            return this;
        }

        public Settings initServicePort(int MQTTPort) {
            MQTTConfig.MQTT_PORT = MQTTPort;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setInt(KEY_MQTT_PORT, MQTTPort);
            return this;
        }

        /**
         * Null or empty input leaves the previous array. Otherwise the ports are copied into a new
         * array, so later changes to the caller's array do not carry over; unlike the single port,
         * the array is not persisted.
         */
        public Settings initServicePortArray(int... portArray){
            if (portArray == null || portArray.length <= 0){
                return this;
            }
            MQTTConfig.MQTT_PORT_ARRAY = new int[portArray.length];
            System.arraycopy(portArray, 0, MQTTConfig.MQTT_PORT_ARRAY, 0, portArray.length);
            return this;
        }

        public Settings initDeviceId(String DeviceId) {
            MQTTConfig.DEVICE_ID = DeviceId;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setString(KEY_MQTT_DEVICE_ID, DeviceId);
            return this;
        }

        public Settings initPingTimeInterval(int pingTimeInterval) {
            MQTTConfig.MQTT_KEEP_ALIVE = pingTimeInterval;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setInt(KEY_MQTT_KEEP_ALIVE, pingTimeInterval);
            return this;
        }

        /**
         * Saved with setLong, unlike the int-valued port, keep-alive and retry settings.
         */
        public Settings initTimeOut(long connectionTimeout) {
            MQTTConfig.CONNECT_TIME_OUT = connectionTimeout;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setLong(KEY_MQTT_TIME_OUT, connectionTimeout);
            return this;
        }

        public Settings initReconnectTimes(int connectionRetryTimes) {
            MQTTConfig.CONNECT_RETRY_TIMES = connectionRetryTimes;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setInt(KEY_MQTT_CONNECT_RETRY_TIMES, connectionRetryTimes);
            return this;
        }

        public Settings initAppendix(String mAppendix){
            MQTTConfig.APPENDIX = mAppendix;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setString(KEY_MQTT_APPENDIX, mAppendix);
            return this;
        }

        /**
         * Each timeout is applied and saved only when positive, so zero or a negative value keeps
         * the previous one; for example, (5000, 0, 0, 0) changes only the text timeout.
         */
        public Settings initSendTimeOut(long txtSendTimeout, long imageSendTimeout, long audioSendTimeout, long videoSendTimeout){
            if (audioSendTimeout > 0){
                MQTTMessageEventHandler.setMsgDeliveryTimeOutAudio(audioSendTimeout);
                PreferencesUtils.getDefaultInstance(mContext)
                        .setLong(KEY_MQTT_AUDIO_SEND_TIMEOUT, audioSendTimeout);
            }
            if (imageSendTimeout > 0){
                MQTTMessageEventHandler.setMsgDeliveryTimeOutImg(imageSendTimeout);
                PreferencesUtils.getDefaultInstance(mContext)
                        .setLong(KEY_MQTT_IMAGE_SEND_TIMEOUT, imageSendTimeout);
            }
            if (txtSendTimeout > 0){
                MQTTMessageEventHandler.setMsgDeliveryTimeOutTxt(txtSendTimeout);
                PreferencesUtils.getDefaultInstance(mContext)
                        .setLong(KEY_MQTT_TXT_SEND_TIMEOUT, txtSendTimeout);
            }
            if (videoSendTimeout > 0){
                MQTTMessageEventHandler.setMsgDeliveryTimeOutMedia(videoSendTimeout);
                PreferencesUtils.getDefaultInstance(mContext)
                        .setLong(KEY_MQTT_VIDEO_SEND_TIMEOUT, videoSendTimeout);
            }
            return this;
        }

        /**
         * This host is the one registerAnonymousIdentity reads when it builds its request.
         */
        public Settings initRegisterAnonymousIdentityHost(String host){
            MQTTConfig.REGISTER_ANONYMOUS_IDENTITY_HOST = host;
            PreferencesUtils.getDefaultInstance(mContext)
                    .setString(KEY_REGISTER_ANONYMOUS_HOST, host);
            return this;
        }

        /**
         * A null store is ignored, and any store registered before stays in place.
         */
        public Settings registerDBOperator(MQTTDBStore MQTTDBStore){
            if (Null.isNull(MQTTDBStore)){
                return this;
            }
            MQTTDbOperation.getInstance().registerDBOperation(MQTTDBStore);
            return this;
        }

        /**
         * enableDebug and offline change only in-memory state and write nothing to preferences.
         */
        public Settings enableDebug(){
            LogUtil.enableDebug();
            return this;
        }
        /**
         * Only sets the flag to true; nothing in this class sets it back.
         */
        public Settings offline(){
            MQTTConfig.IS_OFFLINE = true;
            return this;
        }
    }

    /**
     * The big-hall requests 60 to 63 put their id in longParam1 when they carry one; this one
     * sends the read id as request 61.
     */
    public void syncBigHallReadId(long bigHallReadId) {
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setLongParam1(bigHallReadId)
                .build();
        publish(61, generalMsg.toByteArray());
    }

    public void loginBigHall(long mineUserId) {
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setLongParam1(mineUserId)
                .build();
        publish(60, generalMsg.toByteArray());
    }

    /**
     * Sends an empty GeneralMsg, which serializes to zero bytes, rather than the null payload
     * matchGroup uses.
     */
    public void logoutBigHall() {
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .build();
        publish(63, generalMsg.toByteArray());
    }

    /**
     * The page size is fixed at 20 in intParam1, and end travels in longParam1; request 62.
     */
    public void fetchBigHallHistory(long end) {
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setLongParam1(end)
                .setIntParam1(20)
                .build();
        publish(62, generalMsg.toByteArray());
    }

    /**
     * Request 64 with the team id in intParam1 and the switch value in intParam2.
     */
    public void switchTeamNoDisturb(int teamID, int alertSwitch) {
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(teamID)
                .setIntParam2(alertSwitch)
                .build();
        publish(64, generalMsg.toByteArray());
    }

    /**
     * groupOnlySyncKey fills intParam2 and userId fills longParam1, after the group id in
     * intParam1; request 66.
     */
    public void sendGroupOnline(int groupId, long userId,int groupOnlySyncKey) {
        MessageProto.GeneralMsg generalMsg = MessageProto.GeneralMsg.newBuilder()
                .setIntParam1(groupId)
                .setIntParam2(groupOnlySyncKey)
                .setLongParam1(userId)
                .build();
        publish(66, generalMsg.toByteArray());
    }
}
