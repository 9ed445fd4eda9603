package com.l99.ui.radio;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records the microphone to an AAC file in a folder (one new file per recording) and reports when
 * recording has started; getVolumeLevel gives the current loudness on a 1..max scale.
 */
public class AudioRecorder {

    private static AudioRecorder instance;

    private final String dirPath;
    private MediaRecorder recorder;
    private String filePath;
    private RecorderCallback callback;

    public static synchronized AudioRecorder getInstance(String dirPath) {
        if (instance == null || !instance.dirPath.equals(dirPath)) {
            instance = new AudioRecorder(dirPath);
        }
        return instance;
    }

    private AudioRecorder(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setRecordCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public void startRecord() {
        stopRecord();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            // stopped before any audio was taken; the file is unusable
            e.printStackTrace();
        }
        release();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /** The loudness since the last call, from 1 (quiet) to maxLevel. */
    public int getVolumeLevel(int maxLevel) {
        if (recorder == null) {
            return 1;
        }
        try {
            int amplitude = recorder.getMaxAmplitude();
            return Math.max(1, Math.min(maxLevel, maxLevel * amplitude / 32768 + 1));
        } catch (Exception e) {
            return 1;
        }
    }

    public interface RecorderCallback {
        void onStart();
    }
}
