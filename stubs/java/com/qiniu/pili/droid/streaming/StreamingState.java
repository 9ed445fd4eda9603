// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the states a streaming session reports.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    UNKNOWN, PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, DISCONNECTED, OPEN_CAMERA_FAIL,
    AUDIO_RECORDING_FAIL, INVALID_STREAMING_URL, SENDING_BUFFER_EMPTY, SENDING_BUFFER_FULL, CAMERA_SWITCHED
}
