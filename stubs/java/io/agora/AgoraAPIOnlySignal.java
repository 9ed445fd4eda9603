// Stand-in for the Agora SDK (io.agora, not served on Maven Central): the call-signalling link. There is no signalling server here, so it is never online and
// sends nothing.
package io.agora;

public class AgoraAPIOnlySignal {
    public int isOnline() { return 0; }
    public void channelJoin(String channelName) { }
    public void channelLeave(String channelName) { }
    public void channelInviteUser2(String channelId, String account, String extra) { }
    public void channelInviteAccept(String channelId, String account, int uid) { }
    public void channelInviteRefuse(String channelId, String account, int uid, String extra) { }
    public void channelInviteEnd(String channelId, String account, int uid) { }
}
