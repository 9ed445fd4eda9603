// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player, not served on Maven Central): the stream player. There is no decoder or stream here ("no device"): a prepared stream
// never comes, so the listeners are kept and never called and nothing plays.
package com.pili.pldroid.player;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Keeps its options, data source and listeners but decodes nothing. No listener is ever called,
 * getCurrentPosition stays 0 and isPlaying stays false. The library's player reports through these
 * listeners once a stream is prepared.
 */
public class PLMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
    public static final int ERROR_CODE_INVALID_URI = -2;
    public static final int ERROR_CODE_IO_ERROR = -5;
    public static final int ERROR_CODE_STREAM_DISCONNECTED = -11;
    public static final int ERROR_CODE_CONNECTION_TIMEOUT = -110;
    public static final int ERROR_CODE_CONNECTION_REFUSED = -111;
    public static final int ERROR_CODE_EMPTY_PLAYLIST = -541478725;
    public static final int ERROR_CODE_404_NOT_FOUND = -875574520;
    public static final int ERROR_CODE_UNAUTHORIZED = -825242872;
    public static final int ERROR_CODE_PREPARE_TIMEOUT = -2001;
    public static final int ERROR_CODE_READ_FRAME_TIMEOUT = -2002;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height, int videoSar, int videoDen);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    private final AVOptions options;
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        this.options = options;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setWakeMode(Context context, int mode) {
    }

    /**
     * This returns without preparing, so neither onPrepared nor onError follows, as they would in
     * the library.
     */
    public void prepareAsync() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void reset() {
        dataSource = null;
    }

    public void release() {
    }

    public long getCurrentPosition() {
        return 0;
    }

    public boolean isPlaying() {
        return false;
    }

    public void setOnPreparedListener(OnPreparedListener listener) { onPreparedListener = listener; }
    public void setOnInfoListener(OnInfoListener listener) { onInfoListener = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { onCompletionListener = listener; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) { onVideoSizeChangedListener = listener; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) { onBufferingUpdateListener = listener; }
    public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }
}
