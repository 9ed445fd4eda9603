// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the screen streaming session. There is no screen capture or streaming server here ("no
// device"): it never becomes ready, so nothing streams and no state is reported.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class ScreenStreamingManager {
    private StreamingStateChangedListener stateListener;
    private StreamingSessionListener sessionListener;
    private boolean muted;

    public boolean prepare(Context context, ScreenSetting screen, MicrophoneStreamingSetting microphone, StreamingProfile profile) {
        return false;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) { stateListener = listener; }
    public void setStreamingSessionListener(StreamingSessionListener listener) { sessionListener = listener; }
    public void mute(boolean mute) { muted = mute; }
    public boolean startStreaming() { return false; }
    public boolean stopStreaming() { return false; }
    public boolean togglePictureStreaming() { return false; }
    public void destroy() { }
}
