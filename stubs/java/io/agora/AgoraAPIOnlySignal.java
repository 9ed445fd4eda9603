// Stand-in for the Agora SDK (io.agora, not served on Maven Central): the call-signalling link, with an in-process host
// in place of Agora's: it is online once made, and the invited peer picks up a second after an invitation (there is no
// device on the other end, so it never refuses or hangs up by itself).
package io.agora;

import android.os.Handler;
import android.os.Looper;

public class AgoraAPIOnlySignal extends AgoraAPI {
    private CallBack callBack = new CallBack();

    public void callbackSet(CallBack callBack) { this.callBack = callBack; }
    public int isOnline() { return 1; }
    public void channelJoin(String channelName) { }
    public void channelLeave(String channelName) { }
    public void channelInviteUser2(final String channelId, final String account, String extra) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.onInviteAcceptedByPeer(channelId, account, 0, "");
            }
        }, 1000);
    }
    public void channelInviteAccept(String channelId, String account, int uid) { }
    public void channelInviteRefuse(String channelId, String account, int uid, String extra) { }
    public void channelInviteEnd(String channelId, String account, int uid) { }
}
