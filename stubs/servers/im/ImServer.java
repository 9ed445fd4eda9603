/*
 * Stand-in for the app's IM server (a small working replacement, not the real server): an MQTT
 * 3.1.1 server on localhost speaking the SDK's (com.calmeto.mqttsdk) protocol. The client
 * publishes requests on the request-id topic (QoS 1); each payload is an 8-byte user name followed
 * by a protobuf of src/main/proto/message.proto. The server answers by publishing, unasked, to the
 * client's session (the SDK never subscribes) on the reply topics (10002 notices, 10004/10011
 * message sets, 10008 send acks, 11000-11010 groups, 11012-11028 teams, 11029 big hall), each
 * payload again prefixed by the 8-byte user id. It keeps users' messages, live-room groups, teams
 * and the big hall in memory, and answers from what it holds.
 *
 * Start: java -cp <test classpath> im.ImServer [port]   (default 1883)
 */
package im;

import com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsgSet;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupInfoProto;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupListMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupUserListMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupUserProto;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.MessageInfoMsg;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.MessageInfoSetMsg;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImServer {

    // chat main types (MQTTChatType) and the notice types that make the client fetch (request 31)
    static final int PRIVATE = 1, GROUP = 2, ROOM = 4, TEAM = 5;
    static final int ACK_OK = 1001, ACK_NOT_MEMBER = 1004, ACK_BAD_TARGET = 1002;
    /**
     * User name of the backend's own link (no app user has id 0): its requests act for the user
     * that the payload's 8-byte prefix names, are carried out before the PUBACK, and a team it
     * creates is answered (11012) on its link as well as to that user.
     */
    static final long SERVICE = 0;

    private final ServerSocket serverSocket;
    private final Map<Long, Session> online = new HashMap<>();
    /** Every stored chat message by user: [user][chat type] -> that user's inbox, in write order. */
    private final Map<Long, Map<Integer, List<MessageInfoMsg>>> inboxes = new HashMap<>();
    /** The highest write id each user has fetched, per chat type. */
    private final Map<Long, Map<Integer, Long>> fetched = new HashMap<>();
    /** Private messages of both sides, for history and recent users. */
    private final List<MessageInfoMsg> privateLog = new ArrayList<>();
    /** Replies for users who are offline, sent when they connect. */
    private final Map<Long, List<Object[]>> outbox = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Team> teams = new LinkedHashMap<>();
    private final List<GeneralMsg> hall = new ArrayList<>();
    private final Set<Long> inHall = new LinkedHashSet<>();
    /** Name and avatar that users gave with a team request (47) or a member change (55; the backend's link sends it at sign-in). */
    private final Map<Long, String[]> profiles = new HashMap<>();
    private long nextMsgId = 100001, nextHallId = 1;
    private int nextGroupId = 1001, nextTeamId = 2001;
    private volatile boolean running = true;

    static class Session {
        final Socket socket;
        final OutputStream out;
        long userId;
        String clientId;
        int nextPacketId = 1;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    static class Group {
        int id, maxCount = 500, allowJoin = 1;
        String name, subject = "", logo = "";
        long owner;
        final Set<Long> members = new LinkedHashSet<>();
        /** vip level and photo each viewer sent with the join (19). */
        final Map<Long, Object[]> viewers = new HashMap<>();
    }

    static class Team {
        int id, limit, needPassword, neverExpire;
        String name, avatar, notice, target;
        long creator, createTime;
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> applicants = new LinkedHashSet<>();
    }

    public ImServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "im-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized Set<Long> onlineUsers() {
        return new LinkedHashSet<>(online.keySet());
    }

    public void close() throws IOException {
        running = false;
        serverSocket.close();
        synchronized (this) {
            for (Session s : new ArrayList<>(online.values())) {
                s.socket.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1883;
        ImServer server = new ImServer(port);
        System.out.println("IM server stand-in on localhost:" + server.getPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- MQTT 3.1.1 transport

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "im-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            session = new Session(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int header = in.read();
                if (header < 0) break;
                int len = 0, mul = 1, b;
                do {
                    b = in.readUnsignedByte();
                    len += (b & 0x7f) * mul;
                    mul *= 128;
                } while ((b & 0x80) != 0);
                byte[] body = new byte[len];
                in.readFully(body);
                if (!onPacket(session, header, ByteBuffer.wrap(body))) break;
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (session != null) {
                synchronized (this) {
                    if (online.get(session.userId) == session) online.remove(session.userId);
                }
            }
        }
    }

    private boolean onPacket(Session s, int header, ByteBuffer body) throws IOException {
        switch (header >> 4) {
            case 1: // CONNECT
                String protocol = readString(body);
                int level = body.get(), flags = body.get() & 0xff;
                // The keep-alive value is read and dropped, and no idle timeout is kept in this
                // stub, unlike MQTT 3.1.1, where the server closes a connection that sends nothing
                // for one and a half keep-alive periods.
                body.getShort(); // keep alive
                s.clientId = readString(body);
                // The will topic and message are skipped and never published when a link drops in
                // this stub, unlike MQTT 3.1.1, where the server publishes the will after an
                // unexpected disconnect.
                if ((flags & 0x04) != 0) { // will topic and message
                    readString(body);
                    body.position(body.position() + (body.getShort() & 0xffff));
                }
                String user = (flags & 0x80) != 0 ? readString(body) : null;
                boolean ok = "MQTT".equals(protocol) && level == 4 && user != null && user.matches("-?\\d+");
                write(s, new byte[] {0x20, 0x02, 0x00, (byte) (ok ? 0 : 4)});
                if (!ok) return false;
                s.userId = Long.parseLong(user);
                if (s.userId != SERVICE) onLogin(s);
                return true;
            case 3: // PUBLISH
                int qos = (header >> 1) & 3;
                String topic = readString(body);
                int packetId = qos > 0 ? body.getShort() & 0xffff : 0;
                byte[] payload = new byte[body.remaining()];
                body.get(payload);
                if (s.userId == SERVICE) onRequest(s, topic, payload);
                if (qos == 1) write(s, new byte[] {0x40, 0x02, (byte) (packetId >> 8), (byte) packetId});
                if (qos == 2) write(s, new byte[] {0x50, 0x02, (byte) (packetId >> 8), (byte) packetId});
                if (s.userId != SERVICE) onRequest(s, topic, payload);
                return true;
            case 6: // PUBREL
                write(s, new byte[] {0x70, 0x02, body.get(0), body.get(1)});
                return true;
            // Filters are acknowledged but never stored in this stub, so a publish from one client
            // is never forwarded to another, unlike an MQTT 3.1.1 server, which delivers each
            // publish to the sessions whose filters match.
            case 8: // SUBSCRIBE: granted QoS 1 for each filter
                int subId = body.getShort() & 0xffff;
                ByteArrayOutputStream suback = new ByteArrayOutputStream();
                suback.write(subId >> 8);
                suback.write(subId);
                while (body.hasRemaining()) {
                    readString(body);
                    suback.write(Math.min(1, body.get()));
                }
                write(s, packet(0x90, suback.toByteArray()));
                return true;
            case 10: // UNSUBSCRIBE
                write(s, new byte[] {(byte) 0xb0, 0x02, body.get(0), body.get(1)});
                return true;
            case 12: // PINGREQ
                write(s, new byte[] {(byte) 0xd0, 0x00});
                return true;
            default: // DISCONNECT and anything else end the session
                return false;
        }
    }

    private static String readString(ByteBuffer b) {
        byte[] s = new byte[b.getShort() & 0xffff];
        b.get(s);
        return new String(s, StandardCharsets.UTF_8);
    }

    private static byte[] packet(int header, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int len = body.length;
        do {
            int d = len % 128;
            len /= 128;
            out.write(len > 0 ? d | 0x80 : d);
        } while (len > 0);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static void write(Session s, byte[] data) throws IOException {
        synchronized (s.out) {
            s.out.write(data);
            s.out.flush();
        }
    }

    /** Publishes a reply (QoS 0) to the user's session, or keeps it until the user connects. */
    private synchronized void push(long userId, int topic, MessageLite msg) {
        Session s = online.get(userId);
        if (s == null) {
            List<Object[]> box = outbox.get(userId);
            if (box == null) outbox.put(userId, box = new ArrayList<>());
            box.add(new Object[] {topic, msg});
            return;
        }
        try {
            write(s, publish(topic, userId, msg));
        } catch (IOException e) {
            online.remove(userId);
        }
    }

    private static byte[] publish(int topic, long userId, MessageLite msg) {
        byte[] t = String.valueOf(topic).getBytes(StandardCharsets.UTF_8);
        byte[] m = msg.toByteArray();
        ByteBuffer body = ByteBuffer.allocate(2 + t.length + 8 + m.length);
        body.putShort((short) t.length).put(t).putLong(userId).put(m);
        return packet(0x30, body.array());
    }

    // ---------------------------------------------------------------- sessions

    private synchronized void onLogin(Session s) throws IOException {
        // Here a repeat login is matched by user name, and the old link stays open about a second
        // after the new one is accepted. MQTT 3.1.1 instead matches on client identifier and drops
        // the existing connection at once.
        Session old = online.put(s.userId, s);
        if (old != null && old != s) {
            // the same user logged in elsewhere: kick off the old session
            online.put(s.userId, old);
            push(s.userId, 10002, GeneralMsg.newBuilder().setType(100004).setLongParam1(s.userId).build());
            online.put(s.userId, s);
            Thread closer = new Thread(() -> { // let the notice arrive before the link drops
                try {
                    Thread.sleep(1000);
                    old.socket.close();
                } catch (Exception ignored) {
                }
            });
            closer.setDaemon(true);
            closer.start();
        }
        push(s.userId, 10010, GeneralMsg.newBuilder().setType(1).setLongParam1(s.userId).build());
        GeneralMsgSet.Builder mine = GeneralMsgSet.newBuilder();
        for (Team t : teams.values()) {
            if (t.members.contains(s.userId)) mine.addGeneralMsgs(teamMsg(t, s.userId));
        }
        push(s.userId, 11018, mine.build());
        List<Object[]> box = outbox.remove(s.userId);
        if (box != null) {
            for (Object[] o : box) push(s.userId, (Integer) o[0], (MessageLite) o[1]);
        }
        for (int type : new int[] {PRIVATE, GROUP, TEAM}) {
            List<MessageInfoMsg> inbox = inbox(s.userId, type);
            if (!inbox.isEmpty() && inbox.get(inbox.size() - 1).getWriteId() > fetched(s.userId, type)) {
                notice(s.userId, type, inbox.get(inbox.size() - 1).getWriteId());
            }
        }
    }

    private void notice(long userId, int chatType, long writeId) {
        int type = chatType == PRIVATE ? 19 : chatType == GROUP ? 23 : 25;
        push(userId, 10002, GeneralMsg.newBuilder().setType(type).setLongParam1(writeId).build());
    }

    private List<MessageInfoMsg> inbox(long userId, int type) {
        return inboxes.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(type, k -> new ArrayList<>());
    }

    private long fetched(long userId, int type) {
        Long v = fetched.computeIfAbsent(userId, k -> new HashMap<>()).get(type);
        return v == null ? 0 : v;
    }

    // ---------------------------------------------------------------- requests

    private synchronized void onRequest(Session s, String topic, byte[] payload) {
        if (payload.length < 8 || !topic.matches("\\d+")) return;
        long me = s.userId != SERVICE ? s.userId : ByteBuffer.wrap(payload, 0, 8).getLong();
        byte[] body = Arrays.copyOfRange(payload, 8, payload.length);
        try {
            int request = Integer.parseInt(topic);
            if (request == 30) {
                chat(me, MessageInfoMsg.parseFrom(body));
                return;
            }
            GeneralMsg g = GeneralMsg.parseFrom(body);
            switch (request) {
                case 31: fetchNew(me, g.getType(), g.getLongParam1()); break;
                case 32: break; // read id sync: the client sends the start of each fetch itself
                case 39: history(me, g); break;
                case 40: deleteMessages(me, g); break;
                case 41: recentUsers(me); break;
                case 18: createGroup(me, g); break;
                case 19: joinGroup(me, g); break;
                case 20: exitGroup(me, g.getIntParam1()); break;
                case 21: removeMember(me, g.getIntParam1(), g.getLongParam1()); break;
                case 22: groupMembers(me, g.getIntParam1()); break;
                case 23: groupSettings(me, g); break;
                case 24: push(me, 11004, groupList(1, new ArrayList<>(groups.values()))); break;
                case 44: push(me, 11010, groupList(1, groups.containsKey(g.getIntParam1())
                        ? Arrays.asList(groups.get(g.getIntParam1())) : new ArrayList<Group>())); break;
                case 45: createTeam(me, g, s.userId == SERVICE ? s : null); break;
                case 47: profiles.put(me, new String[] {g.getStrParam1(), g.getStrParam2()}); applyTeam(me, g.getIntParam1()); break;
                case 48: leaveTeam(me, g.getIntParam1(), me, 11015); break;
                case 49: approveTeam(me, g.getIntParam1(), g.getIntParam2(), g.getLongParam1()); break;
                case 50: leaveTeam(me, g.getIntParam1(), g.getLongParam1(), 11016); break;
                case 51: teamSet(s, me, 11020, null); break;
                case 53: dissolveTeam(me, g.getIntParam1()); break;
                case 54: updateTeam(me, g); break;
                case 56: teamMembers(me, g.getIntParam1()); break;
                case 57: teamSet(s, me, 11026, g.getLongParam1()); break;
                case 58: if (teams.containsKey(g.getIntParam1())) push(me, 11028, teamMsg(teams.get(g.getIntParam1()), me)); break;
                case 60: inHall.add(me); push(me, 11029, hallMsgs(Long.MAX_VALUE, 20, g.getLongParam1())); break;
                case 61: break;
                case 62: push(me, 11029, hallMsgs(g.getLongParam1(), g.getIntParam1() > 0 ? g.getIntParam1() : 20, 0)); break;
                case 63: inHall.remove(me); break;
                case 55: profiles.put(me, new String[] {g.getStrParam1(), g.getStrParam2()}); break;
                default: break; // settings without a reply (64, 66 ...)
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("im stand-in: bad request on " + topic + ": " + e);
        }
    }

    private void ack(long me, int tempId, int code, long msgId, long time, String text) {
        push(me, 10008, GeneralMsg.newBuilder().setIntParam1(tempId).setIntParam2(code)
                .setLongParam1(msgId).setLongParam2(time).setStrParam1(text).build());
    }

    private void chat(long me, MessageInfoMsg m) {
        long time = System.currentTimeMillis();
        int type = m.getMainType();
        Set<Long> to = new LinkedHashSet<>();
        if (type == PRIVATE) {
            if (m.getReceiverId() <= 0 || m.getReceiverId() == me) {
                ack(me, m.getTempId(), ACK_BAD_TARGET, 0, 0, "bad receiver");
                return;
            }
            to.add(m.getReceiverId());
        } else if (type == TEAM || type == GROUP) {
            Set<Long> members = type == TEAM
                    ? (teams.containsKey((int) m.getReceiverId()) ? teams.get((int) m.getReceiverId()).members : null)
                    : (groups.containsKey((int) m.getReceiverId()) ? groups.get((int) m.getReceiverId()).members : null);
            if (members == null || !members.contains(me)) {
                ack(me, m.getTempId(), ACK_NOT_MEMBER, 0, 0, "not a member");
                return;
            }
            to.addAll(members);
            // A team or live-room message comes back to the sender's session too: the team chat
            // screen and the room show their own messages only from what arrives (the SDK skips
            // them in the unread count).
        } else if (type == ROOM) {
            long id = nextHallId++;
            GeneralMsg item = GeneralMsg.newBuilder().setLongParam1(id).setLongParam2(me).setLongParam3(time)
                    .setIntParam1(PRIVATE).setIntParam2(m.getSonType()).setStrParam1(m.getBody()).build();
            hall.add(item);
            if (m.getTempId() != 0) ack(me, m.getTempId(), ACK_OK, nextMsgId++, time, ""); // the backend's relay waits for none
            for (long u : inHall) {
                push(u, 11029, GeneralMsg.newBuilder().setLongParam1(id).setIntParam1(1).addGeneralMsgs(item).build());
            }
            return;
        }
        long msgId = nextMsgId++;
        MessageInfoMsg stored = m.toBuilder().setMsgId(msgId).setSendTime(time).setTempId(0).build();
        if (type == PRIVATE) privateLog.add(stored);
        ack(me, m.getTempId(), ACK_OK, msgId, time, "");
        for (long u : to) {
            List<MessageInfoMsg> inbox = inbox(u, type);
            long writeId = inbox.isEmpty() ? 1 : inbox.get(inbox.size() - 1).getWriteId() + 1;
            inbox.add(stored.toBuilder().setWriteId(writeId).build());
            if (online.containsKey(u)) notice(u, type, writeId);
        }
    }

    private void fetchNew(long me, int type, long start) {
        MessageInfoSetMsg.Builder set = MessageInfoSetMsg.newBuilder().setType(type);
        long readId = Math.max(start, 0);
        for (MessageInfoMsg m : inbox(me, type)) {
            if (m.getWriteId() > start) {
                set.addMsgInfos(m);
                readId = Math.max(readId, m.getWriteId());
            }
        }
        fetched.computeIfAbsent(me, k -> new HashMap<>()).put(type, readId);
        push(me, 10004, set.setReadId(readId).build());
    }

    /** Request 39: the user's private messages before a message id / time, newest page first. */
    private void history(long me, GeneralMsg g) {
        long beforeId = g.getLongParam2() > 0 ? g.getLongParam2() : Long.MAX_VALUE;
        long beforeTime = g.getLongParam3() > 0 ? g.getLongParam3() : Long.MAX_VALUE;
        int page = g.getIntParam1() > 0 ? g.getIntParam1() : 20;
        List<MessageInfoMsg> page1 = new ArrayList<>();
        for (int i = privateLog.size() - 1; i >= 0 && page1.size() < page; i--) {
            MessageInfoMsg m = privateLog.get(i);
            if ((m.getSenderId() == me || m.getReceiverId() == me) && m.getMsgId() < beforeId && m.getSendTime() < beforeTime) {
                page1.add(0, m);
            }
        }
        push(me, 10011, MessageInfoSetMsg.newBuilder().setType(g.getType() > 0 ? g.getType() : PRIVATE)
                .setReadId(-1).addAllMsgInfos(page1).build());
    }

    private void deleteMessages(long me, GeneralMsg g) {
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(g.getStrParam1().split(",")));
        long with = g.getLongParam1();
        privateLog.removeIf(m -> (m.getSenderId() == me || m.getReceiverId() == me)
                && (ids.contains(String.valueOf(m.getMsgId())) || (with > 0 && (m.getSenderId() == with || m.getReceiverId() == with))));
    }

    /** Request 41: the last private message with each user, as a type 4 message set. */
    private void recentUsers(long me) {
        Map<Long, MessageInfoMsg> last = new LinkedHashMap<>();
        for (MessageInfoMsg m : privateLog) {
            if (m.getSenderId() == me) last.put(m.getReceiverId(), m);
            else if (m.getReceiverId() == me) last.put(m.getSenderId(), m);
        }
        push(me, 10004, MessageInfoSetMsg.newBuilder().setType(4).addAllMsgInfos(last.values()).build());
    }

    // ---------------------------------------------------------------- live-room groups

    private Group group(int id, long opener) {
        Group gr = groups.get(id);
        if (gr == null) { // a live room opens when its first viewer joins
            gr = new Group();
            gr.id = id;
            gr.name = "room " + id;
            gr.owner = opener;
            groups.put(id, gr);
        }
        return gr;
    }

    private GeneralMsg reply(int code, int groupId, long userId, String text) {
        return GeneralMsg.newBuilder().setType(code).setIntParam1(groupId).setLongParam1(userId).setStrParam1(text).build();
    }

    private void createGroup(long me, GeneralMsg g) {
        Group gr = group(nextGroupId++, me);
        gr.allowJoin = g.getIntParam1();
        gr.name = g.getStrParam1();
        gr.subject = g.getStrParam2();
        gr.members.add(me);
        push(me, 11000, reply(1, gr.id, me, ""));
    }

    private void joinGroup(long me, GeneralMsg g) {
        Group gr = group(g.getIntParam1(), me);
        if (gr.members.size() >= gr.maxCount) {
            push(me, 11001, reply(4, gr.id, me, "full"));
            return;
        }
        gr.members.add(me);
        gr.viewers.put(me, new Object[] {g.getIntParam2(), g.getStrParam2()});
        push(me, 11001, reply(1, gr.id, me, ""));
        for (long u : gr.members) {
            if (u != me && online.containsKey(u)) push(u, 10002, reply(15, gr.id, me, ""));
        }
    }

    private void exitGroup(long me, int id) {
        Group gr = groups.get(id);
        boolean was = gr != null && gr.members.remove(me);
        push(me, 11002, reply(was ? 1 : 3, id, me, ""));
        if (was) {
            for (long u : gr.members) if (online.containsKey(u)) push(u, 10002, reply(16, id, me, ""));
        }
    }

    private void removeMember(long me, int id, long target) {
        Group gr = groups.get(id);
        boolean ok = gr != null && gr.owner == me && gr.members.remove(target);
        push(me, 11008, reply(ok ? 1 : 3, id, target, ""));
        if (ok) push(target, 10002, reply(17, id, target, ""));
    }

    private void groupMembers(long me, int id) {
        Group gr = groups.get(id);
        GroupUserListMsg.Builder list = GroupUserListMsg.newBuilder().setResponseType(gr == null ? 3 : 1).setIntParam1(id);
        if (gr != null) {
            for (long u : gr.members) {
                Object[] v = gr.viewers.containsKey(u) ? gr.viewers.get(u) : new Object[] {0, ""};
                list.addUserList(GroupUserProto.newBuilder().setUserId(u).setNickName(String.valueOf(u))
                        .setVipLevel((Integer) v[0]).setPhoto((String) v[1]).setRoleType(u == gr.owner ? 1 : 0).build());
            }
            list.setIntParam2(gr.members.size());
        }
        push(me, 11005, list.build());
    }

    private void groupSettings(long me, GeneralMsg g) {
        Group gr = groups.get(g.getIntParam2());
        boolean ok = gr != null && gr.owner == me;
        if (ok) {
            gr.allowJoin = g.getIntParam1();
            gr.subject = g.getStrParam1();
        }
        push(me, 11006, reply(ok ? 1 : 3, g.getIntParam2(), me, ""));
        if (ok) {
            for (long u : gr.members) if (u != me && online.containsKey(u)) push(u, 10002, reply(22, gr.id, me, gr.subject));
        }
    }

    private GroupListMsg groupList(int code, List<Group> list) {
        GroupListMsg.Builder b = GroupListMsg.newBuilder().setResponseType(code).setCount(list.size());
        for (Group gr : list) {
            b.addGroup(GroupInfoProto.newBuilder().setGroupId(gr.id).setName(gr.name).setSubject(gr.subject)
                    .setLogo(gr.logo).setStatus(gr.members.size() >= gr.maxCount)
                    .setCurrentCount(gr.members.size()).setMaxCount(gr.maxCount).build());
        }
        return b.build();
    }

    // ---------------------------------------------------------------- teams

    /** A team in TeamInfo.setInfo's layout, its members in MemberInfo.setInfo's layout. */
    private GeneralMsg teamMsg(Team t, long viewer) {
        GeneralMsg.Builder b = GeneralMsg.newBuilder().setIntParam1(t.id).setIntParam2(t.members.size())
                .setIntParam3(t.limit).setIntParam6(t.members.contains(viewer) ? 1 : 0)
                .setStrParam1(t.name).setStrParam2(t.avatar).setStrParam3(t.notice).setStrParam4(String.valueOf(t.creator))
                .setLongParam1(t.creator).setLongParam2(t.createTime);
        for (long u : t.members) b.addGeneralMsgs(memberMsg(t, u));
        return b.build();
    }

    private GeneralMsg memberMsg(Team t, long u) {
        return GeneralMsg.newBuilder().setIntParam1(t.id).setIntParam3(u == t.creator ? 1 : 0)
                .setStrParam1(profile(u)[0]).setStrParam2(profile(u)[1]).setLongParam1(u).setLongParam2(t.createTime).build();
    }

    private String[] profile(long u) {
        String[] p = profiles.get(u);
        return p != null ? p : new String[] {String.valueOf(u), ""};
    }

    /** A team dynamic (11019) in TeamDynamic's layout, kept for offline users. */
    private void dynamic(long to, Team t, int type, long sender) {
        GeneralMsg d = GeneralMsg.newBuilder().setType(type).setIntParam1(t.id).setStrParam1(t.name)
                .setStrParam2(t.avatar).setStrParam3(profile(sender)[0]).setStrParam4(profile(sender)[1]).setStrParam5("")
                .setLongParam1(sender).setLongParam2(to).setLongParam3(System.currentTimeMillis()).build();
        push(to, 11019, GeneralMsg.newBuilder().addGeneralMsgs(d).build());
    }

    private GeneralMsg teamReply(int code, int teamId, long uid, String text) {
        return GeneralMsg.newBuilder().setType(code).setIntParam1(teamId).setLongParam1(uid).setStrParam1(text).build();
    }

    private void createTeam(long me, GeneralMsg g, Session service) throws IOException {
        for (Team t : teams.values()) {
            if (t.creator == me) {
                created(me, GeneralMsg.newBuilder().setIntParam1(7).build(), service); // one team per user
                return;
            }
        }
        if (g.getStrParam1().isEmpty()) {
            created(me, GeneralMsg.newBuilder().setIntParam1(2).build(), service);
            return;
        }
        Team t = new Team();
        t.id = nextTeamId++;
        t.name = g.getStrParam1();
        t.avatar = g.getStrParam2();
        t.notice = g.getStrParam3();
        t.target = g.getStrParam4();
        t.limit = g.getIntParam1();
        t.needPassword = g.getIntParam2();
        t.creator = me;
        t.createTime = System.currentTimeMillis();
        t.members.add(me);
        teams.put(t.id, t);
        created(me, GeneralMsg.newBuilder().setIntParam1(0).setIntParam2(t.id).build(), service);
        push(me, 11017, teamMsg(t, me));
        dynamic(me, t, 12, me);
    }

    /** The create result (11012): to the user, and on the backend's link when it asked. */
    private void created(long me, GeneralMsg result, Session service) throws IOException {
        push(me, 11012, result);
        if (service != null) write(service, publish(11012, me, result));
    }

    private void applyTeam(long me, int id) {
        Team t = teams.get(id);
        if (t == null || t.members.contains(me) || (t.limit > 0 && t.members.size() >= t.limit)) {
            push(me, 11013, teamReply(1, id, me, t == null ? "no such team" : "cannot join"));
            return;
        }
        if (!t.applicants.add(me)) { // still pending: type 10, no second notice
            push(me, 11013, teamReply(10, id, me, "已申请，请等待群主审核"));
            return;
        }
        push(me, 11013, teamReply(0, id, me, ""));
        dynamic(t.creator, t, 7, me);
    }

    /** choice 1 approves the applicant, anything else rejects. */
    private void approveTeam(long me, int id, int choice, long member) {
        Team t = teams.get(id);
        if (t == null || t.creator != me || !t.applicants.remove(member)) {
            push(me, 11014, teamReply(1, id, member, "no such application"));
            return;
        }
        push(me, 11014, teamReply(0, id, member, ""));
        if (choice != 1) {
            dynamic(member, t, 2, me);
            return;
        }
        t.members.add(member);
        dynamic(member, t, 1, me);
        push(member, 11017, teamMsg(t, member));
        for (long u : t.members) {
            if (u != member) push(u, 11025, GeneralMsg.newBuilder().setType(1).setIntParam1(id).setLongParam1(member)
                    .setStrParam1(profile(member)[0]).setStrParam2(profile(member)[1]).build());
        }
    }

    private void leaveTeam(long me, int id, long who, int topic) {
        Team t = teams.get(id);
        boolean ok = t != null && who != t.creator && (who == me || t.creator == me) && t.members.remove(who);
        push(me, topic, teamReply(ok ? 0 : 1, id, who, ""));
        if (!ok) return;
        if (who != me) {
            push(who, 11025, GeneralMsg.newBuilder().setType(8).setIntParam1(id).setLongParam1(who).build());
            dynamic(who, t, 3, me); // the kicked member's notice
        }
        for (long u : t.members) {
            push(u, 11025, GeneralMsg.newBuilder().setType(who == me ? 2 : 3).setIntParam1(id).setLongParam1(who)
                    .setStrParam1(profile(who)[0]).setStrParam2(profile(who)[1]).build());
        }
    }

    private void dissolveTeam(long me, int id) {
        Team t = teams.get(id);
        boolean ok = t != null && t.creator == me;
        push(me, 11021, teamReply(ok ? 0 : 1, id, me, ok ? "" : "not the creator"));
        if (!ok) return;
        teams.remove(id);
        for (long u : t.members) {
            if (u != me) push(u, 11025, GeneralMsg.newBuilder().setType(4).setIntParam1(id).build());
        }
    }

    /**
     * Request 54 as the app's screens send it (MqGroupManagerAct / MqTeamManageChangeNameAct):
     * team id, vip type, member limit, anonymous flag, then name, avatar and notice.
     */
    private void updateTeam(long me, GeneralMsg g) {
        Team t = teams.get(g.getIntParam1());
        boolean ok = t != null && t.creator == me;
        if (ok) {
            t.limit = g.getIntParam3();
            if (!g.getStrParam1().isEmpty()) t.name = g.getStrParam1();
            if (!g.getStrParam2().isEmpty()) t.avatar = g.getStrParam2();
            t.notice = g.getStrParam3();
        }
        push(me, 11023, teamReply(ok ? 0 : 1, g.getIntParam1(), me, ""));
        if (ok) {
            for (long u : t.members) push(u, 11025, teamMsg(t, u).toBuilder().setType(5).build());
        }
    }

    private void teamMembers(long me, int id) {
        GeneralMsgSet.Builder set = GeneralMsgSet.newBuilder();
        Team t = teams.get(id);
        if (t != null) for (long u : t.members) set.addGeneralMsgs(memberMsg(t, u));
        push(me, 11024, set.build());
    }

    /** All teams (11020), or the teams one user is in (11026); on the backend's link when it asked. */
    private void teamSet(Session s, long me, int topic, Long member) throws IOException {
        GeneralMsgSet.Builder set = GeneralMsgSet.newBuilder();
        for (Team t : teams.values()) {
            if (member == null || t.members.contains(member)) set.addGeneralMsgs(teamMsg(t, me));
        }
        if (s.userId == SERVICE) write(s, publish(topic, me, set.build()));
        else push(me, topic, set.build());
    }

    // ---------------------------------------------------------------- big hall

    /** Hall messages with ids in (after, before), newest `count`, as MqBigHallMsg's layout. */
    private GeneralMsg hallMsgs(long before, int count, long after) {
        List<GeneralMsg> page = new ArrayList<>();
        for (int i = hall.size() - 1; i >= 0 && page.size() < count; i--) {
            long id = hall.get(i).getLongParam1();
            if (id < before && id > after) page.add(0, hall.get(i));
        }
        long readId = hall.isEmpty() ? 0 : hall.get(hall.size() - 1).getLongParam1();
        return GeneralMsg.newBuilder().setLongParam1(readId).setIntParam1(page.size()).addAllGeneralMsgs(page).build();
    }
}
