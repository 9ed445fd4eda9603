/*
 * Plays a live video stream into an embedded SurfaceView through PLMediaPlayer and shows a
 * spinning loading indicator while the stream connects or buffers. play() stores the URL and, on
 * the main thread, either builds and prepares a new player or rebinds an existing one to the
 * surface; surfaceCreated() does the same once a URL is known. onPrepared starts playback, and the
 * first buffering-end or rendering-start info hides the loader and cancels the pending reload
 * timer. If neither arrives, mReloadRunnable re-prepares the player a limited number of times.
 * releasePlayer() and reloadPlayer() lock on the view so a background reload never works on a
 * released player, and destroy() frees the player, audio focus and any pending reload.
 */
package com.l99.live.play;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.liveshow.LiveShowChatPresenter;
import com.l99.notify.LivePlayErrorEvent;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class CSLiveShowWatchView extends FrameLayout {

    /**
     * Built once in initView and handed to every PLMediaPlayer created in startPlayback.
     */
    private AVOptions avOptions;
    /**
     * Null until startPlayback creates a player and null again after releasePlayer; reloadPlayer
     * and releasePlayer access it under the lock on this view.
     */
    private PLMediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    /**
     * Set by play() and reused by every reload; surfaceCreated starts playback only when it is
     * non-empty.
     */
    private String streamUrl;
    String logTag = "LiveShowWatcher";
    private View loadingView, loadingIcon;

    public CSLiveShowWatchView(Context context) {
        super(context);
    }

    public CSLiveShowWatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CSLiveShowWatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_liveshow_watcher, this, true);
        surfaceView = (SurfaceView) this.findViewById(R.id.SurfaceView);
        loadingView = this.findViewById(R.id.LoadingView);
        loadingIcon = this.findViewById(R.id.icon_loading);

        // The callback starts playback once a surface exists and detaches the player when the
        // surface goes away.
        surfaceView.getHolder().addCallback(surfaceCallback);
        avOptions = new AVOptions();
        // Both timeouts are set to 10 * 1000 = 10,000 ms.
        avOptions.setInteger("timeout", 10 * 1000);
        avOptions.setInteger("get-av-frame-timeout", 10 * 1000);
        avOptions.setInteger("live-streaming", 1);
        avOptions.setInteger("delay-optimization", 1);
        avOptions.setInteger("mediacodec", 2);
        // With this set to 0, playback is started explicitly by preparedListener rather than by
        // the player itself.
        avOptions.setInteger("start-on-prepared", 0);
        AudioManager am = (AudioManager) DoveboxApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with a null listener, matching the null passed to abandonAudioFocus
        // in destroy().
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void showLoading() {
        // Posted to the main thread because this is also reached from player callbacks; each call
        // starts an endless animator that turns the icon 0 to 360 degrees every 1000 ms.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
                ObjectAnimator a = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0.0F, 360.0F);
                a.setDuration(1000);
                a.setInterpolator(new LinearInterpolator());
                a.setRepeatCount(-1);
                a.start();
            }
        });
    }

    public void hideLoading() {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                loadingIcon.clearAnimation();
            }
        });
    }

    public void destroy() {
        // The player is released first, then audio focus is given up, then the reload timer is
        // cancelled so no reload is queued after teardown.
        releasePlayer();
        AudioManager am = (AudioManager) DoveboxApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        handler.removeCallbacks(mReloadRunnable);
    }

    public void resume() {
        // Only an existing player is reloaded; if none was created, nothing happens and play() is
        // needed to start.
        if (mediaPlayer != null) {
            reloadPlayer();
        }

    }

    public void stopPlayback() {
        // The player object is kept, so resume() can later re-prepare it from streamUrl.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void reloadPlayer() {
        // Runs off the main thread, locked against releasePlayer(). reset() clears the display and
        // data source, so both are set again before prepareAsync(); onPrepared then starts playback.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (CSLiveShowWatchView.this) {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.setDisplay(surfaceView.getHolder());
                            mediaPlayer.setDataSource(streamUrl);
                            mediaPlayer.prepareAsync();
                        }

                    } catch (IOException e) {
                        // A failed setDataSource is only logged; a reload still scheduled by
                        // mReloadRunnable may try again.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void play(final String url) {
        // The URL is stored at once on the caller's thread, so surfaceCreated and reloads see it
        // even before the posted start runs.
        this.streamUrl = url;
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        });

    }

    public void clearDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.i(logTag, "surfaceCreated");
            // The surface may be created before play() is called; then streamUrl is still empty
            // and play() starts playback later.
            if (!TextUtils.isEmpty(streamUrl)) {
                startPlayback();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Detaching here stops the player from drawing into a surface that is being torn down;
            // the next surfaceCreated rebinds it through startPlayback.
            clearDisplay();
        }
    };

    private void startPlayback() {
        showLoading();
        Log.i(logTag, "prepare");
        // An existing player only needs the current surface attached; it is not prepared again and
        // no reload timer is scheduled.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            return;
        }

        try {
            mediaPlayer = new PLMediaPlayer(DoveboxApp.instance, avOptions);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            // A partial wake lock keeps the CPU running while the stream plays.
            mediaPlayer.setWakeMode(DoveboxApp.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);

            mediaPlayer.setDataSource(streamUrl);
            mediaPlayer.setDisplay(surfaceView.getHolder());

            // prepareAsync returns immediately; preparedListener fires later, when the stream is
            // ready.
            mediaPlayer.prepareAsync();
            // Retry loading if the stream is not prepared in time
            handler.postDelayed(mReloadRunnable, 2000);
        } catch (IllegalArgumentException e) {
            // Failures are only logged; if the player was already constructed the field keeps it,
            // so a later startPlayback call takes the rebinding path.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the same monitor as reloadPlayer's background task, so a reset and prepare
     * cannot interleave with stop and release; nulling the field makes later calls see no player.
     */
    public synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private PLMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int i, int i1, int i2, int i3) {

        }
    };

    private PLMediaPlayer.OnPreparedListener preparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
            Log.i(logTag, "On Prepared !");
            // Preparing succeeded, so the pending reload is no longer wanted.
            handler.removeCallbacks(mReloadRunnable);
            mediaPlayer.start();
        }
    };

    private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final PLMediaPlayer plMediaPlayer, final int what, int extra) {
            Log.i(logTag, "OnInfo, what = " + what + ", extra = " + extra);
            switch (what) {
                // Both codes mean frames are arriving, so they share one branch that hides the
                // loader.
                case PLMediaPlayer.MEDIA_INFO_BUFFERING_END:
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.i(logTag, "MEDIA_INFO_BUFFERING_END MEDIA_INFO_VIDEO_RENDERING_START");
                    hideLoading();
                    handler.removeCallbacks(mReloadRunnable);
                    // Resource 0 removes the surface's background so the video shows through.
                    surfaceView.setBackgroundResource(0);
                    break;
                default:
                    break;
            }
            // Returns true for every info code, whether or not it was handled.
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener bufferingListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int i) {

        }
    };

    private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            Log.d(logTag, "Play Completed !");
            showMessage("Play Completed !");
            // Reaching the end of the stream makes the viewer leave the chat room.
            LiveShowChatPresenter.leaveRoom();
        }
    };

    private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
            // Each known error code is mapped to its own message; any other code falls to the
            // default text.
            switch (i) {
                case PLMediaPlayer.ERROR_CODE_INVALID_URI:
                    showMessage("Invalid URL !");
                    break;
                case PLMediaPlayer.ERROR_CODE_404_NOT_FOUND:
                    showMessage("404 resource not found !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_REFUSED:
                    showMessage("Connection refused !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT:
                    showMessage("Connection timeout !");
                    break;
                case PLMediaPlayer.ERROR_CODE_EMPTY_PLAYLIST:
                    showMessage("Empty playlist !");
                    break;
                case PLMediaPlayer.ERROR_CODE_STREAM_DISCONNECTED:
                    showMessage("Stream disconnected !");
                    break;
                case PLMediaPlayer.ERROR_CODE_IO_ERROR:
                    showMessage("Network IO Error !");
                    break;
                case PLMediaPlayer.ERROR_CODE_UNAUTHORIZED:
                    showMessage("Unauthorized Error !");
                    break;
                case PLMediaPlayer.ERROR_CODE_PREPARE_TIMEOUT:
                    showMessage("Prepare timeout !");
                    break;
                case PLMediaPlayer.ERROR_CODE_READ_FRAME_TIMEOUT:
                    showMessage("Read frame timeout !");
                    break;
                default:
                    showMessage("unknown error !");
                    break;
            }
            // Posted after every error, whatever its code, so EventBus subscribers can react to
            // the failed playback.
            EventBus.getDefault().post(new LivePlayErrorEvent());
            return true;
        }
    };

    private void showMessage(String message) {
    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that constructs this
     * view, and the reload runnable runs there.
     */
    Handler handler = new Handler();

    /**
     * Example: startPlayback posts this at 2000 ms; the first run moves the count from 0 to 1,
     * reloads and reposts at 5000 ms; the second moves it from 1 to 2, reloads and reposts; the
     * third sees 2 and stops, so at most two reloads happen unless onPrepared or onInfo cancels
     * the timer first.
     */
    private Runnable mReloadRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(logTag, "mReloadRunnable");
            if (mReloadCount < 2) {
                mReloadCount++;
                reloadPlayer();
                handler.postDelayed(mReloadRunnable, 5 * 1000);
            }
        }
    };
    /**
     * Starts at 0 and is raised only by mReloadRunnable, capping reloads at 2.
     */
    private int mReloadCount;
}
