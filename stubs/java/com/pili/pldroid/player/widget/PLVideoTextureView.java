// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player, not served on Maven Central): the video view. There is no decoder here ("no device"), so the view stays empty and never
// plays; its settings and listeners are kept.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * Stores its path, controller, listeners and display settings, and hands itself to the controller
 * as its player, but never plays. The playback methods do nothing and report zero, false or no
 * seeking, unlike the library's view, which plays the path in its texture.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private String videoPath;
    private IMediaController mediaController;
    private PLMediaPlayer.OnInfoListener onInfoListener;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private int aspectRatio;
    private int displayOrientation;
    private boolean mirror;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) { onInfoListener = listener; }
    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) { onCompletionListener = listener; }
    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) { onVideoSizeChangedListener = listener; }
    public void setDisplayAspectRatio(int ratio) { aspectRatio = ratio; }
    public void setDisplayOrientation(int degree) { displayOrientation = degree; }
    public void setMirror(boolean mirror) { this.mirror = mirror; }

    public void stopPlayback() {
    }

    @Override public void start() { }
    @Override public void pause() { }
    @Override public long getDuration() { return 0; }
    @Override public long getCurrentPosition() { return 0; }
    @Override public void seekTo(long pos) { }
    @Override public boolean isPlaying() { return false; }
    @Override public int getBufferPercentage() { return 0; }
    @Override public boolean canPause() { return false; }
    @Override public boolean canSeekBackward() { return false; }
    @Override public boolean canSeekForward() { return false; }
}
