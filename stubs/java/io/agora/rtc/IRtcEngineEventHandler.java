// Stand-in for the Agora SDK (io.agora, not served on Maven Central): hears the video call's events.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { }
    public void onUserOffline(int uid, int reason) { }
    public void onUserMuteVideo(int uid, boolean muted) { }
    public void onError(int err) { }
    public void onFirstRemoteAudioFrame(int uid, int elapsed) { }
}
