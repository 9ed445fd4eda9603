// Stand-in for the Agora SDK (io.agora, not served on Maven Central): the signalling link's callbacks.
package io.agora;

public class AgoraAPI {
    /** What the signalling host tells the app about its invitations; each does nothing unless overridden. */
    public static class CallBack {
        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) { }
        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) { }
        public void onInviteEndByPeer(String channelID, String account, int uid, String extra) { }
    }
}
