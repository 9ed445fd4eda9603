/*
 * Turns a button into a press-and-hold voice recorder that sends the result as a chat message. A
 * touch-down schedules recorder setup 500 ms later. When VoiceManager reports a started recorder,
 * the handler enters the recording state, shows the dialog and starts a loop on TaskExecutor. The
 * loop advances mTime every 500 ms and posts level updates back to the handler. Finger moves
 * switch between recording and cancel states, and lifting the finger either sends the file through
 * MqMsgSendHelper with the chat type and topic from setChatInfo, or deletes it. At 60 s the
 * handler ends the press itself.
 */
package com.l99.im_mqtt.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.l99.bedchat.R;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import java.lang.ref.WeakReference;

public class VoiceRecordButton extends Button {

    /**
     * Values 257 to 259 are held in mCurrentState, and 260 to 262 are handler messages; the
     * handler switch also uses the raw numbers 258, 260 and 261 for the same values.
     */
    private final int NORMAL_STATE = 257;//正常状态
    private final int RECORDING_STATE = 258;//正在录音
    private final int CANCEL_STATE = 259;//取消状态
    private final int PREPARE_OK = 260;//录音准备好了
    private final int VOICE_CHANGE = 261;//更新音量
    private final int DIALOG_DISMISS = 262;//关闭Dialog

    private VoiceDialogManager mDialogManager;
    private VoiceManager mVoiceManager;
    /**
     * Created with the constructing thread's looper, normally the UI thread, so handleMessage runs
     * there and may update views.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * mIsRecording and mTime are read and written both by the timer loop and by the touch and
     * handler code.
     */
    private volatile boolean mIsRecording;
    private boolean   mReady;
    /**
     * Time of ACTION_DOWN, used to drop presses shorter than 500 ms.
     */
    private long      mCurrentTimeMillis;
    /**
     * Seconds recorded so far, counted in 0.5 s steps by the timer loop.
     */
    private volatile float mTime;
    private int       mCurrentState;
    /* 取消的距离 */
    private final int mDistance;
    /* 会话主体类型 */
    private MQTTChatType mMainType;
    /*  话题名称 */
    private long mTopicName;

    public VoiceRecordButton(Context context) {
        this (context,null);
    }

    public VoiceRecordButton(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        // Extra room beyond the button height before a vertical move counts as cancel; see
        // want2Cancel.
        mDistance = CommonUtils.dpToPx(50.0F);
        mDialogManager = new VoiceDialogManager(getContext());
        mVoiceManager = VoiceManager.getInstance(PathUtil.getInstance().getVoicePath
                ().getAbsolutePath());
        initView(context);
    }

    public void setChatInfo(MQTTChatType mtype, long topicName) {
        mMainType = mtype;
        mTopicName = topicName;
    }

    public class MyHandler extends Handler {
        /**
         * Weak, so a pending message does not keep the view alive.
         */
        private WeakReference<VoiceRecordButton> mInstance;

        public MyHandler(VoiceRecordButton instance) {
            mInstance = new WeakReference<VoiceRecordButton>(instance);
        }

        @Override
        public void handleMessage(Message msg) {

           VoiceRecordButton mView = mInstance.get();
            switch (msg.what) {
                //准备完成
                case 260:
                    // The recording state is entered only here, after VoiceManager has started the
                    // recorder.
                    mView.changeState(258);
                    mView.mDialogManager.showRecordingDialog();
                    mView.mIsRecording = true;

                    //更新音量会影响到reset()
                    TaskExecutor.getInstance().remove(mView.mVoiceChangeRunnable);
                    TaskExecutor.getInstance().execute(mView.mVoiceChangeRunnable);
                    break;
                //更新音量
                case 261:
                    if (mView.mIsRecording) {

                        int level = mView.mVoiceManager.getVoiceLevel();
                    // At the 60 s limit a synthetic ACTION_UP runs the normal release path.
                    // willSend notes whether that release goes through the sending branch, so the
                    // toast appears only then. Afterwards mReady is false, so the real finger lift
                    // is ignored.
                    if (mView.mTime >= 60) {
                        boolean willSend = mView.mCurrentState == RECORDING_STATE;
                        mView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, mView.getLeft() + 5, mView.getTop() + 5, 0));
                        TaskExecutor.getInstance().remove(mView.mVoiceChangeRunnable);
                        if (willSend) {
                            ToastUtil.showToast("录音已自动发送");
                        }
                        return;
                    }

                    // Past 50 s the dialog shows the seconds remaining. In the cancel state
                    // neither update runs, so the cancel hint stays visible.
                    if (mView.mTime > 50) {
                        if(mInstance.get().mCurrentState == CANCEL_STATE){break;}
                        mView.mDialogManager.showCountDown(mView.mTime);
                    } else {
                        if(mInstance.get().mCurrentState == CANCEL_STATE) {break;}
                        mView.mDialogManager.updateVoiceLevel(level, mView.mTime);
                    }
                    } else {
                        // Recording has stopped: zero the clock and drop the timer loop.
                        mView.mTime = 0;
                        TaskExecutor.getInstance().remove(mView.mVoiceChangeRunnable);
                    }

                    break;
                // 关闭Dialog
                case DIALOG_DISMISS:
                    TaskExecutor.getInstance().remove(mView.mVoiceChangeRunnable);
                    mView.mDialogManager.dismissDialog();
                    break;
            }
        }
    }
    private Runnable mVoiceChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Loops until reset clears mIsRecording; each pass adds 0.5 s and sends one
            // VOICE_CHANGE, so after four passes mTime is 2.0.
            while (mIsRecording) {
                SystemClock.sleep(500);
                mTime += 0.5f;
                mHandler.sendEmptyMessage(VOICE_CHANGE);
            }
        }
    };
    Runnable voiceManagerPrepareTask = new Runnable() {
        @Override
        public void run() {
            // Posted through postDelayed, so this runs on the UI thread; on success VoiceManager
            // calls wellPrepare, which sends PREPARE_OK.
            mVoiceManager.prepareVoiceRecorder();
        }
    };

    private void initView(final Context context) {
        mVoiceManager.setVoiceStateListener(new VoiceManager.VoiceStateListener() {
            @Override
            public void wellPrepare() {
                mHandler.sendEmptyMessage(PREPARE_OK);
            }
        }

        );
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A second down during an active press goes to the default Button handling
                        // and does not start another recording.
                        if (mReady) {
                            return VoiceRecordButton.super.onTouchEvent(event);
                        }
                        mReady = true;
                        setText(R.string.voice_recording);
                        mCurrentTimeMillis = System.currentTimeMillis();
                        // Setup waits 500 ms, so a quick tap never opens the microphone; ACTION_UP
                        // removes this task if it is still pending.
                        postDelayed(voiceManagerPrepareTask,500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Checked on every move, so sliding back into the zone restores the
                        // recording state.
                        if (want2Cancel(x, y)) {
                            changeState(259);
                        } else {
                            changeState(258);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The gesture already ended, for example by the 60 s automatic release.
                        if (!mReady) {
                            return false;
                        }
                        // Released within 500 ms: the setup task has not run yet, so removing it
                        // is enough and nothing has been recorded.
                        if (System.currentTimeMillis() - mCurrentTimeMillis < 500) {
                            removeCallbacks(voiceManagerPrepareTask);
                            reset();
                            return false;
                        }
                        // Setup ran but failed, or PREPARE_OK has not been handled yet: delete any
                        // file the manager holds and close the dialog.
                        if (!mIsRecording) {
                            showTipsTooShort();
                            if (mVoiceManager != null) {
                                mVoiceManager.cancel();
                            }
                            mHandler.sendEmptyMessage(DIALOG_DISMISS);
                            reset();
                            return false;
                        }
                        // Only the recording state can send; the cancel state falls to the else
                        // branch, which deletes the file.
                        if (mCurrentState == RECORDING_STATE) {
                            String voicePath = mVoiceManager != null ? mVoiceManager.release() : null;
                            if (voicePath != null) {
                                //若录音时间只有1秒，则取消录音
                                if (mTime <= 1) {
                                    showTipsTooShort();
                                    if (mVoiceManager != null) {
                                        mVoiceManager.cancel();
                                    }
                                } else {
                                    if (mDialogManager.isShow()) {
                                        // Sent only while the dialog is showing, with the length
                                        // rounded to whole seconds, so 12.5 s becomes 13.
                                        MqMsgSendHelper.sendAudioMqMsg(voicePath, Math.round(mTime), 0, mMainType, mTopicName);
                                    }
                                }
                            }

                        } else if (mVoiceManager != null) {
                            mVoiceManager.cancel();
                        }
                        // Every finished release hides the dialog through the handler and returns
                        // the button to idle.
                        mHandler.sendEmptyMessage(DIALOG_DISMISS);
                        reset();
                        return false;
                    default:
                        // Other actions, such as ACTION_CANCEL, abandon the recording and delete
                        // its file.
                        reset();
                        if (mVoiceManager != null) {
                            mVoiceManager.cancel();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void showTipsTooShort() {
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast("录音时间太短");
            }
        });
    }

    private void reset() {
        mTime = 0;
        mIsRecording = false;
        mReady = false;
        // The label change is posted, so mCurrentState keeps its old value until the message queue
        // reaches it.
        post(new Runnable() {
            @Override
            public void run() {
                changeState(NORMAL_STATE);
            }
        });
    }

    private boolean want2Cancel(int x, int y) {
        // Outside the button's width counts as cancel. So does going more than mDistance below the
        // bottom edge, or more than height plus mDistance above the top. With a height of 100 px
        // and mDistance of 150 px, y = -260 cancels and y = -240 does not.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (Math.abs(y) > (mDistance + getHeight())) {
            return true;
        }
        return false;
    }

    /**
     * 改变状态
     */
    private synchronized void changeState(int state) {
        // Besides setting the label, the recording and cancel states also redraw the dialog; those
        // updates do nothing unless the dialog is showing.
        mCurrentState = state;
        switch (state) {
            case NORMAL_STATE:
                setText(R.string.button_pushtotalk);
                break;
            case RECORDING_STATE:
                setText(R.string.voice_recording);
                mDialogManager.updateVoiceLevel(1, mTime);
                break;
            case CANCEL_STATE:
                setText(R.string.voice_cancel);
                mDialogManager.showWant2Cancel();
                break;
        }
    }
}
