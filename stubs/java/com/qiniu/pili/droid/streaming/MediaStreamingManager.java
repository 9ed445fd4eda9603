// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the camera streaming session. There is no camera or streaming server here ("no device"):
// it never becomes ready, so nothing streams and no state is reported.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

public class MediaStreamingManager {
    private StreamingStateChangedListener stateListener;
    private StreamingSessionListener sessionListener;
    private StreamStatusCallback statusCallback;

    public MediaStreamingManager(Context context, GLSurfaceView view) {
    }

    public MediaStreamingManager(Context context, GLSurfaceView view, AVCodecType type) {
    }

    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, Object watermark, StreamingProfile profile) {
        return false;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) { stateListener = listener; }
    public void setStreamingSessionListener(StreamingSessionListener listener) { sessionListener = listener; }
    public void setStreamStatusCallback(StreamStatusCallback callback) { statusCallback = callback; }
    public void setFocusAreaIndicator(android.view.ViewGroup focusLayout, View focusIndicator) { }
    public boolean startStreaming() { return false; }
    public boolean stopStreaming() { return false; }
    public boolean resume() { return false; }
    public void pause() { }
    public void destroy() { }
    public int getMaxZoom() { return 0; }
    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) { return false; }
    public void captureFrame(int width, int height, FrameCapturedCallback callback) { }
}
