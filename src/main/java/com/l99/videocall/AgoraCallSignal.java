/*
 * Holds one shared signalling client in a static field and wraps its invite and channel calls.
 * setHeartbeat creates the client once and turns the peer's accept, refuse and end callbacks into
 * RemoteAcceptEvent, RemoteRefuseEvent and RemoteEndEvent posts on the default EventBus, each
 * stamped with channel and account. ping sets the client back to null. While it is null, every
 * wrapper does nothing and inviteUser returns false, so setHeartbeat must run before any call
 * works.
 */
package com.l99.videocall;

import io.agora.AgoraAPI;
import io.agora.AgoraAPIOnlySignal;

import org.greenrobot.eventbus.EventBus;

public class AgoraCallSignal {
    static String prefix = "videocall";
    /**
     * Shared by all methods; null until setHeartbeat runs and again after ping.
     */
    private static AgoraAPIOnlySignal signal;

    public static AgoraAPIOnlySignal getSignal() {
        return signal;
    }

    /**
     * CallAcceptEvent is posted on the local bus before the accept is sent to the peer; with no
     * client neither happens.
     */
    public static void acceptInvite(String channelId, String account) {
        if (signal != null) {
            EventBus.getDefault().post(new CallAcceptEvent());
            signal.channelInviteAccept(channelId, account, 0);
        }
    }

    public static void refuseInvite(String channelId, String account) {
        if (signal != null) {
            signal.channelInviteRefuse(channelId, account, 0, "");
        }
    }

    public static void endInvite(String channelId, String account) {
        if (signal != null) {
            signal.channelInviteEnd(channelId, account, 0);
        }
    }

    public static void joinChannel(String channelName) {
        if (signal != null) {
            signal.channelJoin(channelName);
        }
    }

    public static void leaveChannel(String channelName) {
        if (signal != null) {
            signal.channelLeave(channelName);
        }
    }

    /**
     * Sends only when a client exists and isOnline() returns 1; true means the invite went out,
     * false that nothing was sent.
     */
    public static boolean inviteUser(String account, String callString) {

        if (signal != null && signal.isOnline() == 1) {
            signal.channelInviteUser2(account, account, callString);
            return true;
        }
        return false;
    }

    /**
     * 挂断通话
     */
    public static void endCallInvite(String channelId, String account) {
        if (signal != null) {
            signal.channelInviteEnd(channelId, account, 0);
        }
    }

    public static void release() {
    }

    /**
     * Called with the account id once signed in: the signalling link is made here, so that the
     * calls above reach it.
     */
    public static void setHeartbeat(long interval) {
        // The null check keeps a single client: repeat calls return without replacing it or
        // registering a second callback.
        if (signal == null) {
            signal = new AgoraAPIOnlySignal();
            signal.callbackSet(new AgoraAPI.CallBack() {
                @Override
                public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                    post(new RemoteAcceptEvent(), channelID, account);
                }

                @Override
                public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                    post(new RemoteRefuseEvent(), channelID, account);
                }

                @Override
                public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                    post(new RemoteEndEvent(), channelID, account);
                }
            });
        }
    }

    /** The peer's answer, for the call screen of that channel. */
    private static void post(ChannelEvent event, String channelId, String account) {
        // sessionKey carries the peer account, which RemoteEndEvent.matchesSessionKey compares
        // against.
        event.channelId = channelId;
        event.sessionKey = account;
        EventBus.getDefault().post(event);
    }

    /** Called on sign-out: the link is dropped, so no call reaches a signed-out user. */
    public static void ping() {
        signal = null;
    }
}
