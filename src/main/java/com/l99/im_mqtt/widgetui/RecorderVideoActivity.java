/*
 * The camera's lifetime follows the preview surface: surfaceCreated opens camera id 0 and starts
 * the preview, and surfaceDestroyed and onPause release it. The start button unlocks the open
 * camera and hands it to a new MediaRecorder that writes an MP4 file. The stop button, the
 * 15-second limit or onPause each end in stopRecording. That method releases recorder and camera,
 * records the file in the media store, and also returns the chronometer time as an int dur extra.
 * A non-null mMediaRecorder is what marks a recording in progress.
 */
package com.l99.im_mqtt.widgetui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import com.l99.bedchat.R;
import com.l99.im_mqtt.utils.PathUtil;

import java.io.File;

/**
 * Records a short video with the back camera. On stop it adds the file to the media store and
 * returns RESULT_OK with the media "uri" (read by ImageGridActivity) and the file "path" (read by
 * the video identity screens). "isUserIntruduction" limits a self-introduction to 15 seconds.
 * Without a camera it says so and closes.
 */
public class RecorderVideoActivity extends Activity implements SurfaceHolder.Callback {
    private static final int INTRODUCTION_MAX_MS = 15 * 1000;

    private SurfaceView mVideoView;
    private View mBtnStart;
    private View mBtnStop;
    private Chronometer mChronometer;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /**
     * Absolute path of the current recording, set in startRecording and read when it stops or
     * fails.
     */
    private String mLocalPath;
    private boolean mIsUserIntroduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorder_activity);
        mIsUserIntroduction = getIntent().getBooleanExtra("isUserIntruduction", false);
        mVideoView = (SurfaceView) findViewById(R.id.mVideoView);
        mBtnStart = findViewById(R.id.recorder_start);
        mBtnStop = findViewById(R.id.recorder_stop);
        mChronometer = (Chronometer) findViewById(R.id.chronometer);
        mVideoView.getHolder().addCallback(this);
        mBtnStop.setVisibility(View.GONE);
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
    }

    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // reached; both that and having no camera end the activity.
            mCamera = Camera.getNumberOfCameras() > 0 ? Camera.open(0) : null;
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            Toast.makeText(this, R.string.no_camera, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When opening fails the activity is already finishing, so no preview is started.
        if (!openCamera()) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void startRecording() {
        if (!openCamera()) {
            return;
        }
        // Falls back to a video folder under the app's internal files directory when PathUtil
        // gives no folder.
        File dir = PathUtil.getInstance().getVideoPath();
        if (dir == null) {
            dir = new File(getFilesDir(), "video");
        }
        dir.mkdirs();
        // Each recording gets a new name from the current time, for example video123456.mp4.
        mLocalPath = new File(dir, "video" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mMediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can use it, and the setters below
            // follow MediaRecorder's required order: sources, then output format, then encoders
            // and size, then output file and prepare.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setVideoEncodingBitRate(384 * 1024);
            if (mIsUserIntroduction) {
                // When 15000 ms pass, the recorder reports MAX_DURATION_REACHED and the listener
                // ends the recording through stopRecording.
                mMediaRecorder.setMaxDuration(INTRODUCTION_MAX_MS);
                mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            stopRecording();
                        }
                    }
                });
            }
            mMediaRecorder.setPreviewDisplay(mVideoView.getHolder().getSurface());
            mMediaRecorder.setOutputFile(mLocalPath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(this, R.string.recording_video_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The buttons swap and the chronometer restarts from zero only once start has succeeded.
        mBtnStart.setVisibility(View.GONE);
        mBtnStop.setVisibility(View.VISIBLE);
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
    }

    private void stopRecording() {
        // A null recorder means nothing is recording, so a second call does nothing, whether it
        // comes from onPause after a finish or from the info listener after a tap.
        if (mMediaRecorder == null) {
            return;
        }
        mChronometer.stop();
        // Elapsed time since the base set at start; for example, base 100000 and now 112500 give
        // 12500 ms.
        long durationMs = SystemClock.elapsedRealtime() - mChronometer.getBase();
        try {
            // stop throws when the recorder received no usable data, as when stop follows start at
            // once; the unusable file is then deleted.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            releaseCamera();
            new File(mLocalPath).delete();
            Toast.makeText(this, R.string.recording_video_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        releaseRecorder();
        releaseCamera();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, new File(mLocalPath).getName());
        values.put(MediaStore.Video.Media.DATA, mLocalPath);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The result reuses the launching intent with uri, path and dur added.
        setResult(RESULT_OK, getIntent().putExtra("uri", uri).putExtra("path", mLocalPath)
                .putExtra("dur", (int) durationMs));
        finish();
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                // mCamera is cleared even if stopping or releasing throws, so the next openCamera
                // opens it anew.
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving during a recording saves it and finishes the activity; otherwise only the camera
        // is freed, to be reopened when the surface is created again.
        if (mMediaRecorder != null) {
            stopRecording();
        } else {
            releaseCamera();
        }
    }
}
