/*
 * Keeps at most one static MediaPlayer. play stops and releases any current one, then prepares the
 * new file synchronously and starts it, and stop tears it down. The caller's completion listener
 * runs after the player has already been released.
 */
package com.l99.ui.radio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recorded voice file at a time (the self-introduction recorder's preview).
 */
public class RadioPlayer {

    private static MediaPlayer player;

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static void play(String path, final MediaPlayer.OnCompletionListener listener) {
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A file that cannot be opened or prepared leaves no player behind.
            stop();
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }
}
