/*
 * Plays a chat voice message when its bubble is clicked, and animates the bubble icon while the
 * message plays. onClick marks the message read and stops any current playback. It then calls
 * playVoice with a local path, or with null to stream from the body's URL. playVoice runs on a
 * TaskExecutor thread, replaces the one static MediaPlayer, routes audio by headset state, and
 * posts showAnimation back through mHandler. The static isPlaying, currentPlayListener and
 * mediaPlayer are shared by every instance, and stopPlayVoice resets them along with the
 * activity's playMsgId.
 */
package com.l99.im_mqtt.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.image2.Logger;
import com.l99.im_mqtt.body.VoiceMessageBody;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;

import java.io.File;

public class VoicePlayClickListener02 implements View.OnClickListener {
    private final ChatMsgExt message;
    private final VoiceMessageBody voiceBody;
    private final ImageView voiceIconView;
    private final Activity activity;
    private final ChatMsgExt.ChatType chatType;

    private final ImageView iv_read_status; // 显示已读回执状态
    private final View readStatusView;   // ListView的未读StatusView.

    private AnimationDrawable voiceAnimation = null;
    /**
     * Shared by all instances. It is set true just before start() and back to false by
     * stopPlayVoice, and onClick and stopVoicePlay read it.
     */
    public static boolean isPlaying = false;
    /**
     * Last listener to start playback; callers stop through it so that the bubble that is actually
     * animating gets reset.
     */
    public static VoicePlayClickListener02 currentPlayListener = null;
    /**
     * One player across all instances; playVoice releases the previous one before creating a new
     * one, and completion or failure releases it and sets it to null.
     */
    private static MediaPlayer mediaPlayer = null;
    private String voiceFileNetUrl;
    /**
     * Bound to the looper of the thread that constructs the listener; the executor work posts view
     * changes through it.
     */
    private final Handler mHandler = new Handler();


    public VoicePlayClickListener02(ChatMsgExt message, ImageView voiceIconView, ImageView iv_read_status,
                                    Activity activity, ChatMsgExt.ChatType chatType, View readStatusView) {
        this.message = message;
        // The cast requires the message body to be a VoiceMessageBody, otherwise a
        // ClassCastException is thrown here.
        voiceBody = (VoiceMessageBody) message.getBodyInstance();
        this.iv_read_status = iv_read_status;
        this.voiceIconView = voiceIconView;
        this.activity = activity;
        this.chatType = chatType;
        this.readStatusView = readStatusView;
    }

    /**
     * Runs on a TaskExecutor thread. It posts the icon reset to mHandler, stops and releases the
     * static player, then clears isPlaying and the activity's playMsgId.
     */
    void stopPlayVoice() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceAnimation != null) {
                            Logger.i("stopPlayVoice", "stop");
                            // Selecting frame 0 before stop leaves the icon on its first frame
                            // instead of wherever the animation happened to be.
                            voiceAnimation.selectDrawable(0);
                            voiceAnimation.stop();
                        }
                        voiceIconView.clearAnimation();
                    }
                });
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }

                isPlaying = false;
                //记录播放状态
                if (activity instanceof MqChattingActivity) {
                    ((MqChattingActivity) activity).playMsgId = null;
                }
            }
        });


    }

    /**
     * Plays filePath when it is non-null and exists on disk, otherwise streams voiceBody's URL; it
     * returns without playing if the file is missing or the URL is null.
     */
    private void playVoice(final String filePath, final ChatMsgExt.ChatType type) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (filePath != null) {
                    if (!new File(filePath).exists()) {
                        return;
                    }
                } else {
                    // Kept in a field because the data-source step further down reads it.
                    voiceFileNetUrl = voiceBody.getUrl();
                    if (voiceFileNetUrl == null)
                        return;
                }
                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

                //记录播放状态
                if (activity instanceof MqChattingActivity) {
                    ((MqChattingActivity) activity).playMsgId = message.getMsgId();
                }

                // This replaces the shared player. Any earlier player, even one still preparing,
                // is released first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // Without a headset, output goes to the speakerphone in normal mode on the ring
                // stream; with one, speakerphone is turned off and in-call mode with the
                // voice-call stream is used.
                if (!DoveboxApp.getInstance().isHeadsetOn()) {
                    if (audioManager != null) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    }
                } else {
                    audioManager.setSpeakerphoneOn(false);// 关闭扬声器
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
                try {
                    mediaPlayer.reset();
                    if (filePath != null) {
                        mediaPlayer.setDataSource(filePath);
                    } else {
                        mediaPlayer.setDataSource(DoveboxApp.getInstance(), Uri.parse(voiceFileNetUrl));
                    }
                    // prepare() blocks until the source is ready, including buffering for a URL,
                    // which is why this method runs on the executor thread rather than the main
                    // thread.
                    mediaPlayer.prepare();
                    // On completion the player is released and nulled before stopPlayVoice runs,
                    // so stopPlayVoice then finds no player to stop.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            stopPlayVoice(); // stop animation
                        }
                    });
                    // State is published before start() so that a click arriving during playback
                    // sees isPlaying and this listener.
                    isPlaying = true;
                    currentPlayListener = VoicePlayClickListener02.this;
                    mediaPlayer.start();
                    // Views may only be changed on their own thread, so the animation is started
                    // through mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAnimation();
                        }
                    });
                } catch (Exception e) {
                    // Any setup or playback failure is logged, the player released and the play
                    // state reset.
                    Logger.i("Exception", "Exception:" + e.toString());
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    stopPlayVoice();
                }
            }
        });

    }


    /**
     * Sets the drawable for the message's direction and starts it; those drawables must be
     * AnimationDrawable for the cast, and the reference is kept so stopPlayVoice can stop it.
     */
    private void showAnimation() {
        // play voice, and start animation
        if (message.getDirect() == ChatMsgExt.Direct.receive) {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }


    @Override
    public void onClick(View v) {
        // 已读回执状态
        if (!message.isRead()) {
            // The read state is saved to the database on the first click only, and the list's
            // unread marker is hidden if it is shown.
            message.setRead(true);
            MQTTDbOperation.getInstance().updateSingleChatMsg(message.getChatMsg());
            if (readStatusView != null && readStatusView.isShown()) {
                readStatusView.setVisibility(View.GONE);
            }
        }

        // Example: message A is playing. A click on A matches playMsgId, so A stops and nothing
        // else happens. A click on B stops A and then goes on to play B.
        if (isPlaying) {
            if (activity instanceof MqChattingActivity && ((MqChattingActivity) activity).playMsgId != null && ((MqChattingActivity) activity).playMsgId.equals(message.getMsgId())) {
                currentPlayListener.stopPlayVoice();
                return;
            } else {
                currentPlayListener.stopPlayVoice();
            }
        }

        // A sent message uses its local file when a local path is set, otherwise it streams the
        // URL. A received message hides its read icon and streams. Nothing plays if voiceBody is
        // null or a received URL is empty.
        if (message.getDirect() == ChatMsgExt.Direct.send) {
            // for sent msg, we will try to play the file saved locally
            if (voiceBody != null && TextUtils.isEmpty(voiceBody.getLocal_Url())) {
                playVoice(null, chatType);
                return;
            } else if (voiceBody != null && !TextUtils.isEmpty(voiceBody.getLocal_Url())) {
                playVoice(voiceBody.getLocal_Url(), chatType);
            }
        } else {
            if (iv_read_status != null) {
                iv_read_status.setVisibility(View.GONE);
            }
            if (voiceBody == null || TextUtils.isEmpty(voiceBody.getUrl())) {
                return;
            }
            playVoice(null, chatType);

        }
    }

    // stop play
    public static void stopVoicePlay() {
        // Lets code that has no listener reference stop playback; it acts only when a current
        // listener exists and isPlaying is set.
        if (currentPlayListener != null && isPlaying) {
            currentPlayListener.stopPlayVoice();
        }
    }
}
