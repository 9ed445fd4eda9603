// Stand-in for the Agora SDK (io.agora, not served on Maven Central): the video-call engine of a device-less host. There is no
// camera, microphone or media server here: settings are taken, joining a channel succeeds, and no stream or event ever arrives.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    public static final int ERR_NOT_READY = -3;

    private final IRtcEngineEventHandler handler;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) { return 0; }
    public int leaveChannel() { return 0; }
    public int renewChannelKey(String channelKey) { return ERR_NOT_READY; }
    public int enableVideo() { return 0; }
    public int disableVideo() { return 0; }
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) { return 0; }
    public int setupLocalVideo(VideoCanvas local) { return 0; }
    public int setupRemoteVideo(VideoCanvas remote) { return 0; }
    public int startPreview() { return 0; }
    public int setEnableSpeakerphone(boolean enabled) { return 0; }
    public int muteLocalAudioStream(boolean muted) { return 0; }
    public int switchCamera() { return ERR_NOT_READY; }
}
