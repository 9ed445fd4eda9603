/*
 * Turns one press-and-release on the button into a recorded clip. ACTION_DOWN opens a
 * MediaRecorder that writes AAC to a new cache file, and ACTION_UP or ACTION_CANCEL stops and
 * releases it. The recorder, path and start time carry over between these two steps, so a stop
 * with no live recorder does nothing. Only a release that stops cleanly after at least one second
 * reaches the listener, and every other outcome deletes the file.
 */
package com.l99.ui.radio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Hold-to-record button of the self-introduction recorder: pressing starts an AAC recording in
 * the app's cache, releasing stops it and reports its length in seconds and its path.
 * Recordings shorter than a second are dropped.
 */
public class CSAudioRecordBtn extends Button {

    public interface AudioFinishRecorderListener {
        void onRecordFinished(float audioTime, String path);
    }

    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private String path;
    private long startTime;

    public CSAudioRecordBtn(Context context) {
        super(context);
    }

    public CSAudioRecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up reports the clip, while cancel (such as a parent taking the gesture) always discards
        // it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                break;
        }
        super.onTouchEvent(event);
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so the matching stop is seen.
        return true;
    }

    private void startRecording() {
        // The millisecond timestamp gives each press its own file name.
        path = new File(getContext().getCacheDir(), "intro_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start leaves recorder null, so the later stop returns at once.
            releaseRecorder();
        }
    }

    private void stopRecording(boolean report) {
        if (recorder == null) {
            return;
        }
        // The length is measured before stop(). For example, a 600 ms hold gives 0.6 and is
        // dropped.
        float seconds = (System.currentTimeMillis() - startTime) / 1000f;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // stop() throws when no audio was captured, so that file is discarded instead of
            // reported.
            report = false;
        }
        releaseRecorder();
        if (report && seconds >= 1 && listener != null) {
            listener.onRecordFinished(seconds, path);
        } else {
            new File(path).delete();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
