/*
 * Tap-to-record button that drives an AudioRecorder through an idle state (0x1) and a recording
 * state (0x2), showing elapsed time out of one minute on a circular progress ring. A tap requests
 * permission and pauses music. It then starts a take, finishes a take once at least 3 seconds have
 * passed, or asks the listener to re-record once a take exists. When the recorder reports its
 * start, RecordHandler runs a one-second display tick, while timerTask steps in 200 ms on a worker
 * thread, posting volume updates and a stop message at 60 seconds. A take ends through
 * onRecordFinished or that stop message; both report seconds and the file path and then reset.
 */
package com.l99.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.bedchat.R;
import com.l99.bedutils.text.SpanHelper;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.diyview.CircleProgressView;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.interfaces.AudioRecordListener;
import com.l99.music.CSMusicPlayService;
import com.l99.ui.radio.AudioRecorder;

import java.lang.ref.WeakReference;

public class AudioRecordBtn extends FrameLayout{

    private AudioRecordListener audioListener;
    private ImageView bgImage;
    private CircleProgressView progressView;
    private TextView timeText;

    /**
     * Current mode: 0x1 is idle, 0x2 is recording, and 0x3 runs onRecordStopped. setState acts
     * only when the value changes.
     */
    private int state = 0x1;

    /**
     * True from the recorder's start message until reset. It is the loop condition of timerTask,
     * so clearing it ends the worker loop.
     */
    private boolean isRecording = false;

    /**
     * Built with the view, so it is bound to the looper of the thread that creates the view.
     * Timer, volume and stop messages all arrive here.
     */
    private RecordHandler handler = new RecordHandler(this);

    private AudioRecorder recorder;

    private CSMusicPlayService musicService;

    @RequiresApi
    public AudioRecordBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public AudioRecordBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AudioRecordBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudioRecordBtn(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Starts a take without going through the tap path, so there is no permission request or music
     * pause here. It does nothing if a take is already running.
     */
    public void startRecording(){
        setState(0x2);
    }

    /**
     * Returns everything to idle. seconds is zeroed before setState(0x1), so a reset during a take
     * reaches onRecordFinished with 0 seconds and drops the take without calling onRecordComplete.
     * The label shows the re-record text once any take has started, because hasRecorded is never
     * cleared.
     */
    public void reset(){
        isRecording = false;
        elapsedSeconds = 0;
        isTouchDown = false;
        seconds = 0;
        bgImage.setImageResource(R.drawable.audio_start_btn_n);
        timeText.setText(hasRecorded ? "重新录制" : "点击录制");
        progressView.setProgress(0);
        setState(0x1);

        // isRecording was cleared above, which ends a timerTask loop that is already running. This
        // call also takes the task out of the executor.
        if(timerTask != null){
            TaskExecutor.getInstance().remove(timerTask);
        }
        recorder.stopRecord();
    }

    /**
     * Transitions run only on an actual change, so a call with the current state does nothing.
     * This is what stops reset and onRecordFinished from calling each other without end.
     */
    private void setState(int state) {
        if(this.state != state){
            this.state = state;
            switch(state){
                case 0x1:
                    onRecordFinished();
                    return;
                case 0x2:
                    // Clears isCancelled so the one-second tick counts again, and sets isTouchDown
                    // so onRecordFinished treats the coming finish as a real one.
                    isCancelled = false;
                    isTouchDown = true;
                    seconds = 0;
                    recorder.startRecord();
                    showCannotStopIcon();
                    return;
                case 0x3:
                    onRecordStopped();
                    return;
                default:
                    return;
            }
        }
    }

    private void showCannotStopIcon() {
        bgImage.setImageResource(R.drawable.audio_cannot_stop_btn_n);
    }

    private void onRecordStopped() {

    }

    /**
     * Reached on the change to idle. A finish counts only while the recorder is running and at
     * least 3 whole seconds have passed; otherwise the take is dropped through reset. Example: a
     * tap at 5 seconds stops the recorder, reports 5 and the file path, then resets.
     */
    private void onRecordFinished() {
        if(!isTouchDown){
            reset();
        }
        if(!isRecording || seconds < 3){
            reset();
            return;
        }
        if(!isRecording){
            reset();
            return;
        }
        // Pending tick and volume messages are dropped before the recorder stops, so no late tick
        // updates the display. isCancelled also freezes the seconds counter.
        handler.removeCallbacksAndMessages(null);
        recorder.stopRecord();
        isCancelled = true;
        if(audioListener != null){
            audioListener.onRecordComplete(seconds,recorder.getFilePath());
        }
        reset();
    }

    public void setAudioListener(AudioRecordListener listener){
        this.audioListener = listener;
    }

    private void initView(Context context){
        View root = LayoutInflater.from(context).inflate(R.layout.view_audio_record_btn,this);
        bgImage = root.findViewById(R.id.img_bg);
        progressView = root.findViewById(R.id.progress);
        timeText = root.findViewById(com.l99.R.id.time);
        progressView.setColor(R.color.ffda44);
        progressView.setProgressBgColor(R.color.white);


        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        stopMusic();
                        // While recording, taps under 3 seconds do nothing. Once a take exists, an
                        // idle tap goes to onReRecord instead of starting a new take.
                        if(state == 0x2){
                            if(seconds >= 3){
                                setState(0x1);
                            }
                        }else{
                            if(hasRecorded){
                                if(audioListener != null){
                                    audioListener.onReRecord();
                                }
                            }else{
                                setState(0x2);
                            }
                        }
                    }
                };
                PermissionHelper.requestPermission((Activity)getContext(),runnable);
            }
        });

        // The music service is read once, at construction. If the session has none at that point,
        // taps never pause music.
        getMusicService();
        recorder = AudioRecorder.getInstance(PathUtil.getInstance().getInnerStorageCacheVoicePath());

        // The recorder's start callback starts the timers, not the tap, so the clock begins only
        // once recording has actually begun.
        recorder.setRecordCallback(new AudioRecorder.RecorderCallback() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(1);
                if(audioListener != null){
                    audioListener.onRecordStart();
                }
                hasRecorded = true;
            }
        });
    }

    /**
     * elapsedSeconds is the worker-thread clock, in 0.2 s steps, that enforces the 60-second cap.
     * seconds is the displayed whole-second count, raised by the handler tick.
     */
    private float elapsedSeconds;
    private boolean isTouchDown;
    private boolean isCancelled;
    /**
     * Set on the first recorder start and never cleared, so later idle taps call onReRecord
     * instead of recording.
     */
    private boolean hasRecorded;
    int seconds = 0;

    /**
     * Formats seconds as mm:ss over a fixed 01:00 and sets the ring to the share of a minute.
     * Example: 7 shows 00:07/01:00 and 11% (7/60*100 = 11.67, truncated); 30 gives 50%.
     */
    private void setCurrentTime(int seconds){
        if(timeText == null){
            return;
        }
        // At exactly 3 seconds the button switches to the stoppable icon and the listener is told
        // the minimum length is reached. This happens once per take, since seconds only rises.
        if(seconds == 3){
            bgImage.setImageResource(R.drawable.audio_stop_btn_n);
            if(audioListener != null){
                audioListener.onMinDurationReached();
            }
        }
        timeText.setVisibility(VISIBLE);
        String time;
        if(seconds < 10){
            time = "00:0"+seconds + "/01:00";
        }else if(seconds >= 60){
            time = "01:00/01:00";
        }else{
            time = "00:"+seconds+"/01:00";
        }

        SpannableString spannableString = new SpannableString(time);
        // Only the total part is grayed; the running time keeps the default color.
        SpanHelper.colorKeyword("/01:00",spannableString , R.color.text_gray_color);

        timeText.setText(spannableString);
        progressView.setProgressNotInUiThread((int)((float)(seconds / 60.0) * 100.0F));

    }

    private void stopMusic() {
        if(musicService != null){
            musicService.pause();
        }
    }

    private void getMusicService(){
        musicService = AppSessionState.getInstance().getMusicService();
    }

    /**
     * Runs on a TaskExecutor thread and reaches the view only through handler messages. Each 200
     * ms step posts a volume update (message 2). After about 300 steps, roughly 60 s, it pins
     * seconds to 60, posts the stop message 3 and exits.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            while(isRecording){
                try {
                    Thread.sleep(200);
                    elapsedSeconds = elapsedSeconds + 0.2f;
                    if(elapsedSeconds >= 60){
                        seconds = 60;
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    handler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep a detached
     * button alive. Messages that arrive after the button is collected are ignored.
     */
    private static class RecordHandler extends Handler{
        private WeakReference<AudioRecordBtn> activityRef;

        public RecordHandler(AudioRecordBtn activity) {
            this.activityRef = new WeakReference<AudioRecordBtn>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioRecordBtn activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                case 1:
                    // The first tick waits a second, so 00:01 shows after one second of recording.
                    sendEmptyMessageDelayed(4, 1000);
                    // isRecording is set before the worker starts, so the loop condition holds on
                    // its first check.
                    activity.isRecording = true;
                    TaskExecutor.getInstance().execute(activity.timerTask);
                    break;
                // The one-second tick counts only while recording and not cancelled, and caps at
                // 60. It reschedules itself until it reaches 60 or the state leaves 0x2.
                case 4:
                    if(activity.state == 0x2){
                        if(!activity.isCancelled){
                            activity.seconds++;
                        }
                        if(activity.seconds >= 60){
                            activity.seconds = 60;
                        }
                        int second = activity.seconds;
                        activity.setCurrentTime(second);
                        if(activity.seconds < 60 && activity.state == 0x2){
                            sendEmptyMessageDelayed(4,1000);
                        }
                    }
                    break;
                // Volume polling, driven by the worker's 200 ms steps. It is ignored when not
                // recording.
                case 2:
                    if(activity.state == 0x2 && activity.audioListener != null){
                        activity.audioListener.onVolumeChanged(activity.recorder.getVolumeLevel(14));
                    }
                    break;
                // The 60-second cap finishes the take directly, without the 3-second check, and
                // then resets whatever the state.
                case 3:
                    if(activity.state == 0x2){
                        activity.recorder.stopRecord();
                        removeCallbacksAndMessages(null);
                        if(activity.audioListener != null){
                            activity.audioListener.onRecordComplete(activity.seconds,activity.recorder.getFilePath());
                        }
                    }
                    activity.reset();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Applies the same finish rule as a tap during recording, for callers outside the button. When
     * idle, or under 3 seconds, nothing happens.
     */
    public void finishIfLongEnough() {
        if(state == 0x2){
            if(seconds >= 3){
                setState(0x1);
            }
        }
    }
}
