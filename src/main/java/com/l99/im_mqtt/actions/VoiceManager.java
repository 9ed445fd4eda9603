/*
 * Records microphone audio to an AMR file in a given directory, then either hands the file's path
 * back or deletes the file. prepareVoiceRecorder builds and starts a MediaRecorder, stores the
 * target path and notifies the VoiceStateListener. getVoiceLevel samples loudness while recording
 * runs. release stops recording and returns the path, while cancel stops recording and deletes the
 * file. Both go through recoderRelease, which clears the recorder and mIsPrepared together, so the
 * next prepare starts a fresh recorder and file.
 */
package com.l99.im_mqtt.actions;

import android.media.MediaRecorder;

import com.l99.DoveboxApp;

import java.io.File;
import java.io.IOException;

public class VoiceManager {
    
    private MediaRecorder       mMediaRecorder;
    private VoiceStateListener  mStateListener;
    private boolean             mIsPrepared;
    private String              mDir;
    private String              mCurrentFilePath;
    
    private VoiceManager(String dir) {
        mDir = dir;
    }
    
    public static VoiceManager getInstance(String dir) {
        return new VoiceManager(dir);
    }
    
    public void setVoiceStateListener(VoiceStateListener listener) {
        mStateListener = listener;
    }

    public synchronized void prepareVoiceRecorder() {
        try {
            // Stops a second start while a recording is live; only recoderRelease clears the flag.
            if (mIsPrepared) {
                return;
            }

            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = generateFileName();
            File file = new File(mDir, fileName);
            mCurrentFilePath = file.getAbsolutePath();
            // The recorder is null after every recoderRelease, so each recording gets a new one;
            // MediaRecorder needs source, then format, then encoder, all set before prepare and
            // start.
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.setAudioChannels(1);
                mMediaRecorder.setAudioSamplingRate(8000);
                mMediaRecorder.setAudioEncodingBitRate(64);
            }
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start succeeds, so getVoiceLevel never asks an unstarted recorder for
            // amplitude.
            mIsPrepared = true;
            if (mStateListener != null) {
                mStateListener.wellPrepare();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recoderRelease();
        }

    }
    
    public int getVoiceLevel() {
        if (mIsPrepared) {
            try {
                if (mMediaRecorder == null) {
                    return 1;
                }
                //mMediaRecorder.getMaxAmplitude()不能在start之前调用
                return 1 + mMediaRecorder.getMaxAmplitude() * 8 / 32768;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }
    
    public String release() {
        recoderRelease();
        // The path is cleared once returned, so the caller owns the file and a following cancel no
        // longer deletes it.
        String currentFilePath = mCurrentFilePath;
        mCurrentFilePath = null;
        return currentFilePath;
    }
    
    private synchronized void recoderRelease() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            // stop can throw when no audio was captured, for example right after start; finally
            // still frees the recorder and resets the state.
            mMediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mMediaRecorder.release();
            mIsPrepared = false;
            mMediaRecorder = null;
        }
    }
    
    public void cancel() {
        recoderRelease();
        try {
            if (mCurrentFilePath != null) {
                File file = new File(mCurrentFilePath);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentFilePath = null;
    }
    
    private String generateFileName() {
        // The account id plus the current millisecond, with an .amr suffix, so names differ per
        // user unless two recordings start in the same millisecond.
        return DoveboxApp.getInstance().getCurrentUser().account_id + System.currentTimeMillis() +
                ".amr";
    }
    
    public interface VoiceStateListener {
        public void wellPrepare();
    }
}
