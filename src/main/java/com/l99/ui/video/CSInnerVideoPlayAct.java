/*
 * Full-screen player for a video given by the "url" intent extra, using a texture video view with
 * a custom media controller. initData decides whether the address is remote. A remote video is
 * first downloaded by the file-download view and played from the local copy once that file exists;
 * any other value is played directly. playVideo attaches the info, size-change and completion
 * listeners before starting. These listeners share the rotation, isBuffering and playCompleted
 * fields to pause during buffering, resume after it and rotate the picture. The activity finishes
 * when the extra is missing or when the download or playback setup fails.
 */
package com.l99.ui.video;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.diyview.ViewCommonFileDownload;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.live.play.widget.CustomMediaContraller;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;

/**
 * 这个界面用来播放视频,不仅仅播放本地视频,也能播放网络视频,如果URL为网络URL,将会先下载该视频,
 * 下载完成后播放下载的本地文件
 */
public class CSInnerVideoPlayAct extends CSBaseAct {
    private String videoUrl;
    private PLVideoTextureView videoView;
    /**
     * 是否为需要先下载的网络地址
     */
    private boolean isRemoteUrl;
    /**
     * Cast to CustomMediaContraller in initView, where its playClickListener also drives the
     * separate play button.
     */
    private IMediaController mediaController;
    private ViewCommonFileDownload fileDownloader;
    private View playButton;
    /**
     * Set when buffering starts, so the next buffering-end or render-start event resumes playback.
     */
    private boolean isBuffering;
    /**
     * True from completion until the player is seen at position 0 again. This keeps the events
     * caused by the rewind from restarting a finished video.
     */
    private boolean playCompleted;
    // 视频旋转角度
    private int rotation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inner_video;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback on every resume; pausePlayback in onPause is its counterpart.
        resumePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarColor(this, ActivityCompat.getColor(this, R.color.black));
        videoView = (PLVideoTextureView) findViewById(R.id.vedio_view);
        mediaController = (CustomMediaContraller) findViewById(R.id.mediacontroller);
        playButton = findViewById(R.id.video_play);
        videoView.setMediaController(mediaController);
        fileDownloader = (ViewCommonFileDownload) findViewById(R.id.view_file_download);

        // 开始播放按钮的实现
        playButton.setOnClickListener(((CustomMediaContraller) mediaController).playClickListener);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        // Without the url extra there is nothing to play, so the activity closes.
        if (intent.hasExtra("url")) {
            videoUrl = intent.getStringExtra("url");
            isRemoteUrl = videoUrl.contains("http") && videoUrl.endsWith("");
            if (isRemoteUrl) {
                try {
                    // 下载后播放
                    int lastFirstSeperate = videoUrl.lastIndexOf('/');
                    // Finds the second-to-last slash so the local name keeps the last directory
                    // and the file name. For an address ending in /clips/a.mp4 the suffix is
                    // /clips/a.mp4, which is appended to PathUtil's file path. With fewer than two
                    // slashes, substring gets -1 and throws, and the catch below then finishes the
                    // activity.
                    int lastSecondSeperate = videoUrl.lastIndexOf('/', lastFirstSeperate - 1);
                    final String localPath = PathUtil.getInstance().getFilePath() + videoUrl.substring(lastSecondSeperate, videoUrl.length());
                    fileDownloader.startDownload(videoUrl, localPath, new ViewCommonFileDownload.FileDownloadCallback() {
                        @Override
                        public void onCompleted() {
                            fileDownloader.setVisibility(View.GONE);
                            mediaController.show();
                            File file = new File(localPath);
                            // A completed download is not taken as proof on its own; the file must
                            // exist on disk before it is played.
                            if (file.exists()) {
                                playVideo(localPath);
                            } else {
                                ToastUtil.showToast("");
                                finish();
                            }
                        }

                        @Override
                        public void onError() {
                            fileDownloader.setVisibility(View.GONE);
                            ToastUtil.showToast("");
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("");
                    finish();
                }
            } else {
                playVideo(videoUrl);
            }
        } else {
            ToastUtil.showToast("");
            finish();
        }
    }

    /**
     * All listeners are attached before start(), so events from the start of playback reach them.
     * Any exception during setup closes the activity.
     */
    private void playVideo(String localPath) {
        if (null != localPath) {
            try {
                // 设置视频路径
                videoView.setVideoPath(localPath);
                // 设置屏幕常亮
                videoView.setKeepScreenOn(true);

                videoView.setOnInfoListener(infoListener);

                videoView.setDisplayAspectRatio(1);

                if (!localPath.contains("http") && !localPath.endsWith("")) {
                    videoView.setMirror(true);
                } else {
                    videoView.setMirror(false);
                }

                videoView.setOnVideoSizeChangedListener(new PLMediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int i, int i2, int i3, int i4) {
                        // Maps stream rotation to display orientation as 360 minus the rotation:
                        // 90 becomes 270, 270 becomes 90 and 180 stays 180. A rotation of 0 or any
                        // other value leaves the orientation unchanged.
                        switch (rotation) {
                            case 90:
                                videoView.setDisplayOrientation(270);
                                break;
                            case 180:
                                videoView.setDisplayOrientation(180);
                                break;
                            case 270:
                                videoView.setDisplayOrientation(90);
                                break;
                        }
                    }
                });

                videoView.requestFocus();
                videoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(PLMediaPlayer plMediaPlayer) {
                        // playCompleted is set before the rewind, so the info events it causes do
                        // not resume playback. The video then waits paused at the start with the
                        // play button shown.
                        playCompleted = true;
                        videoView.seekTo(0);
                        pausePlayback();
                        playButton.setVisibility(View.VISIBLE);
                    }
                });

                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void initListener() {

    }

    private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            switch (what) {
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:      // 开始渲染画面
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_END:    // 缓冲结束
                    long currentPosition = mp.getCurrentPosition();
                    // Render start and buffering end share this branch. Playback resumes only
                    // after a buffering pause and never after completion. Reaching position 0
                    // after completion clears playCompleted, so the next play is not blocked.
                    if (isBuffering && !playCompleted) {
                        resumePlayback();
                    }
                    if (currentPosition == 0 && playCompleted) {
                        playCompleted = false;
                    }
                    if (what == PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        playButton.setVisibility(View.GONE);
                    }
                    break;
                case 503:
                    break;
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_START:    // 开始缓冲
                    // Pauses while the player buffers; the buffering-end branch above starts it
                    // again.
                    pausePlayback();
                    isBuffering = true;
                    break;
                case PLMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    // extra carries the new rotation in degrees, which the size-change listener in
                    // playVideo reads.
                    rotation = extra;
                    break;
            }
            return false;
        }
    };

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Both helpers are guarded, so lifecycle calls made before initView assigns videoView do
        // nothing.
        if (null != videoView) {
            videoView.pause();
        }
    }

    /**
     * 恢复播放
     */
    private void resumePlayback() {
        if (null != videoView) {
            videoView.start();
        }
    }
}
