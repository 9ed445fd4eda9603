/*
 * Implements the player's controller interface as an inline view. The player registers through
 * setMediaPlayer, and show and hide toggle visibility and two main-thread runnables. One refreshes
 * the seek bar and times each second while shown and not dragging; the other hides the bar after
 * the timeout. The seek bar works on a 0 to 1000 scale mapped onto the duration. Dragging holds
 * off both the refresh and the auto-hide until the finger lifts, and pending runnables are dropped
 * when the view leaves its window.
 */
package com.l99.live.play.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * The playback bar of a replay or an inner video: play/pause, the position with a seek bar, and
 * the elapsed and total time. It hides itself three seconds after it is shown.
 */
public class CustomMediaContraller extends FrameLayout implements IMediaController {

    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * Null until setMediaPlayer is called. Every method here that uses it returns early while it
     * is null.
     */
    private MediaPlayerControl player;
    private ImageView pauseButton;
    private SeekBar progressBar;
    private TextView currentTimeText, endTimeText;
    private boolean showing;
    /**
     * True while a finger is on the seek bar. It keeps setProgress from moving the thumb away from
     * the finger.
     */
    private boolean dragging;
    /**
     * Bound to the main looper, so the runnables always touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Starts or pauses the player; screens with their own play button use it too. */
    public final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePause();
            // Restarts the hide timer, so the bar stays up for the full timeout after each tap.
            show(DEFAULT_TIMEOUT);
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            setProgress();
            // Reposts itself each second only while shown and not dragging. hide or a drag start
            // ends the loop, and show starts it again.
            if (showing && !dragging) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CustomMediaContraller(Context context) {
        this(context, null);
    }

    public CustomMediaContraller(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_media_controller, this, true);
        pauseButton = (ImageView) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(playClickListener);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        // A fixed 0 to 1000 range keeps the seek math independent of the video length.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // Only user drags seek. With a 200000 ms duration, progress 250 seeks to 50000
                    // ms and shows 00:50.
                    long position = player.getDuration() * progress / 1000L;
                    player.seekTo(position);
                    currentTimeText.setText(formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // The bar must not hide mid-drag. Releasing calls show, which restarts both the
                // timer and the refresh loop.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                show(DEFAULT_TIMEOUT);
            }
        });
        currentTimeText = (TextView) findViewById(R.id.current_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        setVisibility(GONE);
    }

    private void togglePause() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePauseButton();
    }

    private void updatePauseButton() {
        if (player == null) return;
        pauseButton.setImageResource(player.isPlaying() ? R.drawable.icon_video_pause : R.drawable.icon_video_play);
    }

    private long setProgress() {
        // Returns 0 without touching the views while dragging or with no player, so the thumb
        // stays where the finger put it.
        if (player == null || dragging) return 0;
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // A zero or unknown duration leaves the thumb in place instead of dividing by zero. With a
        // 30000 ms position in 120000 ms, it sets 250.
        if (duration > 0) {
            progressBar.setProgress((int) (1000L * position / duration));
        }
        // Buffer percent runs 0 to 100, so multiplying by 10 maps it onto the 1000 maximum.
        progressBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTimeText.setText(formatTime(position));
        endTimeText.setText(formatTime(duration));
        return position;
    }

    /**
     * Drops the milliseconds: 3725000 ms gives 1:02:05 and 65000 ms gives 01:05. Locale.US keeps
     * the digits ASCII.
     */
    static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePauseButton();
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        showing = true;
        setVisibility(VISIBLE);
        setProgress();
        updatePauseButton();
        // Removing before posting keeps a single refresh loop however often show is called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        // A timeout of 0 or less keeps the bar up until hide is called.
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    @Override
    public void hide() {
        showing = false;
        // Stops the refresh loop. A pending hide timer may still fire, but it only hides again.
        handler.removeCallbacks(progressRunnable);
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setAnchorView(View view) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending hide and refresh runnable so none runs against a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
