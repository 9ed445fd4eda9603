/*
 * Shows a voice clip as a one-line label and toggles playback on tap. The first tap creates a
 * MediaPlayer that prepares asynchronously and starts when ready, and the next tap or the end of
 * the clip releases it. The setAudio overloads pick the source and reset any playback first, so a
 * reused view never keeps playing an earlier clip. The static helpers turn a server path into a
 * url and into the cache file a downloaded copy would use. State lives in player, which is
 * non-null from the tap until stopped, and in path.
 */
package com.l99.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.im_mqtt.body.VoiceMessageBody;

import java.io.File;

/**
 * A voice clip in a broadcast: shows its length ("12''") and plays it on a tap (a local copy when
 * there is one, else the url); a second tap stops it.
 */
public class AudioPlayView extends LinearLayout implements View.OnClickListener {

    private final TextView durationView;
    private MediaPlayer player;
    private String path;
    private int duration;

    public AudioPlayView(Context context) {
        this(context, null);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        durationView = new TextView(context);
        durationView.setText("\u25B6");
        addView(durationView);
        setOnClickListener(this);
    }

    /** A server audio path as a full url. */
    public static String formatUrl(String url) {
        // Full urls and absolute file paths pass unchanged, while "a/b.aac" becomes the static
        // host plus "/a/b.aac".
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("/")) {
            return url;
        }
        return AppConfigManager.getStaticUrl() + "/" + url;
    }

    /** Where the clip of a url is kept on the device. */
    public static String getLocalPath(String url) {
        // The last path segment names the file under the cache's "audio" folder. A url ending in
        // "/" leaves that segment empty, so its hash code is used instead.
        String name = TextUtils.isEmpty(url) ? "audio" : url.substring(url.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(url.hashCode());
        }
        return new File(new File(DoveboxApp.getInstance().getCacheDir(), "audio"), name).getAbsolutePath();
    }

    public void setAudio(int duration, String path) {
        reset();
        this.duration = duration;
        this.path = path;
        // For example, a duration of 12 shows the play mark followed by 12''.
        durationView.setText("\u25B6 " + duration + "''");
    }

    public void setAudio(long id, VoiceMessageBody audio) {
        if (audio == null) {
            setAudio(0, (String) null);
            return;
        }
        String url = formatUrl(audio.url);
        // The order of preference is the message's own local file, then a cached copy at
        // getLocalPath, then the remote url itself.
        String local = !TextUtils.isEmpty(audio.local_url) && new File(audio.local_url).exists() ? audio.local_url
                : (url != null && new File(getLocalPath(url)).exists() ? getLocalPath(url) : url);
        setAudio(audio.duration, local);
    }

    public boolean isPlaying() {
        // This is true from the tap on, including while the clip is still preparing.
        return player != null;
    }

    @Override
    public void onClick(View v) {
        if (player != null) {
            reset();
        } else {
            play();
        }
    }

    private void play() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    reset();
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Only the current player starts. A player that was reset before it finished
                    // preparing is no longer player, so it stays silent.
                    if (mp == player) {
                        mp.start();
                    }
                }
            });
            player.prepareAsync();
            // The label switches to the stop mark at once, before preparing ends.
            durationView.setText("\u25A0 " + duration + "''");
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    /** Stops playing; the clip stays set. */
    public void reset() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                // not started
            }
            player.release();
            player = null;
        }
        durationView.setText("\u25B6 " + duration + "''");
    }

    public void release() {
        reset();
        // With path cleared, later taps do nothing until setAudio is called again.
        path = null;
    }
}
