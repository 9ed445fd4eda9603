/*
 * Robolectric tests that drive MQTTAgent against a local ImServer, covering connection, private
 * and team messaging, history, groups, the big hall, kick-off and send failures. setUp starts the
 * server, points the agent's settings at its port and registers a listener that copies every MQTT
 * event into events; login then creates and binds MQTTService, logs in and waits for the connect
 * event. await polls events while running the main looper until a match appears or fifteen seconds
 * pass, and tearDown logs out, unregisters the listener and closes the server. Within a test the
 * same agent and database objects serve every login.
 */
package com.calmeto.mqttsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.entity.MqBigHallMsg;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import im.ImServer;

/** The SDK's jobs as the app calls them (MQTTAgent), against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MQTTAgentTest {
    private final MQTTAgent agent = MQTTAgent.getInstance();
    private final MQTTDbOperation db = MQTTDbOperation.getInstance();
    /**
     * A copy-on-write list, so await can iterate it while the listener keeps appending without a
     * ConcurrentModificationException.
     */
    private final List<MQTTEvent> events = new CopyOnWriteArrayList<>();
    private final MQTTMessageListener listener = new MQTTMessageListener() {
        public void onMsgSend(EventMsgSend e) { events.add(e); }
        public void onMsgArrived(EventMsgArrived e) { events.add(e); }
        public void onDisconnect(EventConnectionLos e) { events.add(e); }
        public void onConnect(EventConnect e) { events.add(e); }
        public void onCommandSend(EventCommand e) { events.add(e); }
    };
    private ImServer server;
    private Application app;
    private ServiceController<MQTTService> service;

    @Before
    public void setUp() throws Exception {
        server = new ImServer(0);
        app = RuntimeEnvironment.getApplication();
        agent.init(app).settings().initServiceHost("127.0.0.1").initServicePort(server.getPort());
        agent.registerMsgListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        // Logs out before the server closes; logout returns at once when the test has already
        // logged out.
        logout();
        agent.unRegisterMsgListener(listener);
        server.close();
    }

    /** Binds MQTTService as the system would (Robolectric creates it) and logs in. */
    private void login(long uid, boolean expectConnected) {
        // Earlier events are dropped so await only matches what this login produces.
        events.clear();
        Intent intent = new Intent(app, MQTTService.class);
        service = Robolectric.buildService(MQTTService.class, intent).create();
        // Makes the application's bindService hand back this service's binder, as the system would
        // when the agent binds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MQTTService.class), service.get().onBind(intent));
        agent.loginWithAuthor(app, uid, "pw" + uid);
        // Waits for a connect event with status 1 on success, or -1 when no connection is
        // expected.
        int status = expectConnected ? 1 : -1;
        await(EventConnect.class, e -> e.getStatus() == status);
    }

    private void login(long uid) {
        login(uid, true);
    }

    /** Logs out; the system then unbinds and destroys the service. */
    private void logout() {
        // A no-op when no service is bound, so tests may log out themselves and tearDown still
        // runs.
        if (service == null) return;
        agent.logout(app);
        service.get().onUnbind(new Intent(app, MQTTService.class));
        service.destroy();
        service = null;
        // Returns only once the server reports no online user, so the next login does not overlap
        // the old session.
        idleUntil(() -> server.onlineUsers().isEmpty());
    }

    private void idleUntil(java.util.function.BooleanSupplier done) {
        // Polls for up to 15 seconds, then fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs the tasks queued on the main looper so callbacks posted there happen before the
            // next check, then sleeps 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private <T> T await(Class<T> type, Predicate<T> match) {
        // A one-element array because the lambda cannot assign to a local variable.
        Object[] found = new Object[1];
        idleUntil(() -> {
            // Takes the first match in arrival order; matched events stay in the list, so a later
            // await can match the same event again.
            for (MQTTEvent e : events) {
                if (type.isInstance(e) && match.test(type.cast(e))) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private EventMsgSend sendAck(ChatMsg sent) {
        // An acknowledgement is matched by its topic and by the temp id the sent message got
        // locally.
        return await(EventMsgSend.class, e -> e.getTopic() == 10008 && e.getMsgTempId() == sent.getTempId());
    }

    private ChatMsg send(MQTTChatType type, long from, long to, String text) {
        return agent.publish(30, type, MQTTMessageType.TXT.getValue(), from, to, "{}", text, 0);
    }

    @Test
    public void loginWithAuthor_connectsAndGetsLoginResponse() {
        login(11);
        await(EventMsgArrived.class, EventMsgArrived::isLoginResponse);
        // Exactly one user, the one logged in, is online on the server.
        assertEquals(java.util.Collections.singleton(11L), server.onlineUsers());
    }

    @Test
    public void privateMessage_isAcknowledgedDeliveredAndStoredOnBothSides() {
        login(21);
        ChatMsg sent = send(MQTTChatType.PrivateMsg, 21, 22, "hello");
        EventMsgSend ack = sendAck(sent);
        assertEquals(MQTTEvent.STATUS_BUSSINESS_SUCCESS, ack.getStatus());
        // The sender's copy is filed under the peer id 22 and marked sent with the server's
        // message id.
        ChatMsg mine = db.getPrivateChatMsgLimitDesc(22, 1).get(0);
        assertEquals("success", mine.getSendMsgState());
        assertEquals(ack.getMsgId(), mine.getMsgId());
        logout();

        // Both users share one process and database, so the receiver's copy is checked under the
        // peer id 21.
        login(22);
        EventMsgArrived arrived = await(EventMsgArrived.class, EventMsgArrived::isNewPrivateChatMsg);
        assertEquals("hello", arrived.getChatMsgs().get(0).getBody());
        assertEquals("hello", db.getPrivateChatMsgLimitDesc(21, 1).get(0).getBody());
    }

    @Test
    public void historyAndRecentUsers_comeFromTheServer() {
        login(31);
        sendAck(send(MQTTChatType.PrivateMsg, 31, 32, "h1"));
        // The end time lies just after now so the message sent above falls inside the requested
        // range.
        agent.fetchHistoryMsgs(31, 0, System.currentTimeMillis() + 1, 1, 20);
        EventMsgArrived history = await(EventMsgArrived.class, EventMsgArrived::isHistoryMsg);
        assertEquals("h1", history.getChatMsgs().get(0).getBody());
        agent.fetchRecentUsers();
        EventMsgArrived recent = await(EventMsgArrived.class, e -> e.getMsgType() == 4);
        assertEquals(32, recent.getChatMsgs().get(0).getReceiverId());
    }

    @Test
    public void team_createJoinApproveAndChat() {
        login(41);
        agent.createTeam("t41", "avatar", "notice", "target", "here", 1, 10, 0);
        assertTrue(await(EventMsgArrived.class, e -> e.getCreateLongLifeGroupResp() != null).getCreateLongLifeGroupResp().isSuccess());
        // Waits until the created team reaches the local database to read its id.
        idleUntil(() -> db.getTeamList() != null && !db.getTeamList().isEmpty());
        int teamId = db.getTeamList().get(0).getTeamId();
        logout();

        login(42);
        agent.wantToJoinTeam(teamId, 0, 0, "", "");
        assertTrue(await(EventMsgArrived.class, e -> e.getTeamOperateResp() != null).getTeamOperateResp().isSuccess());
        logout();

        login(41);
        // The owner waits for the team's dynamic data before approving user 42's request.
        await(EventMsgArrived.class, e -> e.getTeamDynamicData() != null);
        agent.operateJoinTeamEntry(teamId, 1, 42);
        assertTrue(await(EventMsgArrived.class, e -> e.getTeamOperateResp() != null
                && e.getTeamOperateResp().isOperateJoinResp()).getTeamOperateResp().isSuccess());
        logout();

        login(42);
        // User 42 waits until the team info is stored locally before sending to the team.
        idleUntil(() -> db.getTeamInfo(teamId) != null);
        assertEquals(MQTTEvent.STATUS_BUSSINESS_SUCCESS, sendAck(send(MQTTChatType.TeamChat, 42, teamId, "hi team")).getStatus());
    }

    @Test
    public void liveRoomGroup_joinMembersAndLeave() {
        login(51);
        agent.joinGroup(5001, 0, 0, "", null, "live");
        assertTrue(await(EventMsgArrived.class, e -> e.getJoinGroupResp() != null).getJoinGroupResp().isSuccess());
        agent.fetchGroupMemberList(5001);
        assertEquals(51, await(EventMsgArrived.class, e -> e.fetchGroupMemberResp() != null)
                .fetchGroupMemberResp().getMembers().get(0).getUserId());
        agent.exitGroupChat(5001);
        assertTrue(await(EventMsgArrived.class, e -> e.getExitGroupChatResp() != null).getExitGroupChatResp().isSuccess());
    }

    @Test
    public void bigHall_loginAndHistory() {
        login(61);
        agent.loginBigHall(0);
        await(EventMsgArrived.class, EventMsgArrived::isBigHallMsg);
        agent.publishRoomChatTxtMsg(1, 61, "n", "hall post");
        await(EventMsgSend.class, e -> e.getTopic() == 10008);
        // Drops the login's big hall event so the next await matches the history reply.
        events.clear();
        agent.fetchBigHallHistory(Long.MAX_VALUE);
        MqBigHallMsg hall = (MqBigHallMsg) await(EventMsgArrived.class, EventMsgArrived::isBigHallMsg).getMonkeyKinMsg();
        assertEquals("hall post", hall.getMsgList().get(0).getStrParam1());
    }

    @Test
    public void kickOff_disconnectsTheOldSession() throws Exception {
        login(71);
        // A second client connects with the same user name and password as the login above ("pw"
        // plus the uid), which must produce a kick-off for the first session.
        MqttClient other = new MqttClient("tcp://127.0.0.1:" + server.getPort(), "other-device", null);
        MqttConnectOptions opts = new MqttConnectOptions();
        opts.setUserName("71");
        opts.setPassword("pw71".toCharArray());
        other.connect(opts);
        await(EventMsgArrived.class, EventMsgArrived::isKickOff);
        idleUntil(() -> !agent.isConnected());
        other.disconnect();
        other.close();
    }

    @Test
    public void logout_closesTheSessionAndForgetsTheUser() {
        login(81);
        logout();
        assertFalse(agent.isConnected());
        // The stored user name reads 0, not the -1 default, so logout keeps the key but sets it to
        // 0.
        assertEquals(0, com.calmeto.mqttsdk.utils.PreferencesUtils.getDefaultInstance(app).getLong("key_username", -1));
    }

    @Test
    public void notConnected_sendFailsAndIsStoredAsFailed() throws Exception {
        // The server is closed before login, so login waits for the failed connect status.
        server.close();
        login(91, false);
        ChatMsg sent = send(MQTTChatType.PrivateMsg, 91, 92, "lost");
        // The failure event carries the same first argument that send passed to publish (30), and
        // the stored copy ends up marked fail under its temp id.
        await(EventMsgSend.class, e -> e.getTopic() == 30 && e.getStatus() == MQTTEvent.STATUS_FAIL);
        idleUntil(() -> "fail".equals(db.getPrivateChatMsgLimitDesc(92, 1).get(0).getSendMsgState()));
        assertEquals(sent.getTempId(), db.getPrivateChatMsgLimitDesc(92, 1).get(0).getTempId());
    }

    @Test
    public void sendFailureStatus_marksTheMessageFailed() {
        login(101);
        // the login's team list (none) wipes the chats of teams the user is not in: send after it
        await(EventMsgArrived.class, e -> e.getMonkeyKinMsg() instanceof com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsgSet);
        // Team 9999 is one the user has not joined; the send is acknowledged with failure and ack
        // code 1004, and the stored copy becomes fail.
        EventMsgSend ack = sendAck(send(MQTTChatType.TeamChat, 101, 9999, "not mine"));
        assertEquals(MQTTEvent.STATUS_FAIL, ack.getStatus());
        assertEquals(1004, ack.getAckCode());
        idleUntil(() -> "fail".equals(db.getChatMsgLimitDesc(9999, 1, MQTTChatType.TeamChat.getValue()).get(0).getSendMsgState()));
    }

    @Test
    public void teamMembers_everyMemberOfATeamIsStored() {
        login(111);
        // Waits for the login's message set, as in the test above, before writing to the database.
        await(EventMsgArrived.class, e -> e.getMonkeyKinMsg() instanceof com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsgSet);
        // Saves a team and two members with different user ids straight to the database; both must
        // be kept under the team.
        db.saveTeamInfo(com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsg.newBuilder().setIntParam1(7001).build());
        db.saveMemberInfo(com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsg.newBuilder().setIntParam1(7001).setLongParam1(111).build());
        db.saveMemberInfo(com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsg.newBuilder().setIntParam1(7001).setLongParam1(112).build());
        assertEquals(2, db.getTeamInfo(7001).getList().size());
    }
}
