/*
 * Shows the recording popup and switches its contents between the recording view, the final
 * countdown and the release-to-cancel hint. showRecordingDialog builds the Dialog once and caches
 * its child views in fields. Later calls only reset and reshow it, and dismissDialog hides the
 * dialog rather than destroying it, so the same instance is reused. Every update works by toggling
 * view visibility through show and hide, which ignore null views. updateVoiceLevel and
 * showWant2Cancel do nothing unless the dialog is currently showing.
 */
package com.l99.im_mqtt.actions;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.bedchat.R;

public class VoiceDialogManager implements UI {

    private Context       mContext;
    private ImageView     mVoiceLevel;
    private TextView      mRecordTips;
    private TextView      mCountDown;
    private TextView      mTvTime;
    private Dialog        mDialog;

    public VoiceDialogManager(Context context) {
        this.mContext = context;
    }

    public void showRecordingDialog() {
        if (mDialog == null) {
            // noinspection ResourceType
            mDialog = new Dialog(mContext, R.style.theme_audio_dialog);
            // Not cancelable, so the back key cannot close it while the record button is held;
            // only dismissDialog hides it.
            mDialog.setCancelable(false);

            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_voice_recording, null, false);
            mDialog.setContentView(view);

            // These fields stay null until the first showRecordingDialog call, which is why show
            // and hide tolerate null views.
            mVoiceLevel = (ImageView) mDialog.findViewById(R.id.iv_voice_level);
            mCountDown = (TextView) mDialog.findViewById(R.id.tv_count_down);
            mRecordTips = (TextView) mDialog.findViewById(R.id.tv_recording_tips);
            mTvTime = (TextView) mDialog.findViewById(R.id.tv_time);
        }
        show(mVoiceLevel);
        hide(mCountDown);
        show(mRecordTips);
        mRecordTips.setText(mContext.getString(R.string.voice_recording));
        mRecordTips.setBackgroundResource(R.color.transparent);
        updateVoiceLevel(1, 0);
        mDialog.show();
    }

  public void tooShort() {


  }

  public void updateVoiceLevel(int level, float time) {
        if (isDialogVisible()) {
            show(mVoiceLevel);
            hide(mCountDown);
            show(mRecordTips);
            // time is in seconds; rounding and then splitting gives minutes and seconds without
            // zero padding, so 75.4 rounds to 75 and shows 1:15, while 65 shows 1:5.
            if (time > 0) {
                int roundTime = Math.round(time);
                String times = roundTime / 60 + ":" + roundTime % 60;
                mTvTime.setText(times);
                show(mTvTime);
            }else{
                hide(mTvTime);
            }
            // Picks the drawable named voice_level_<level> at run time, so level must match an
            // existing drawable such as voice_level_1; an unknown name yields id 0.
            int resId = mContext.getResources().getIdentifier("voice_level_" + level,
                    "drawable", mContext.getPackageName());
            mVoiceLevel.setImageResource(resId);
            mRecordTips.setText(mContext.getString(R.string.voice_recording));
            mRecordTips.setBackgroundResource(R.color.transparent);
        }
    }

    public void showCountDown(float time) {
        hide(mVoiceLevel);
        show(mCountDown);
        show(mRecordTips);
        if (time > 0) {
            int roundTime = Math.round(time);
            // Shows the seconds left before a 60 s limit: a time of 52.5 rounds to 53 and displays
            // 7.
            String timeCount = String.valueOf(60 - roundTime);
            mCountDown.setText(timeCount);
            show(mCountDown);
        }else{
            hide(mCountDown);
        }
        mRecordTips.setText(mContext.getString(R.string.audio_record_end));
        mRecordTips.setBackgroundResource(R.color.transparent);
    }

    public void showWant2Cancel() {
        if (isDialogVisible()) {
            show(mVoiceLevel);
            hide(mCountDown);
            show(mRecordTips);
            hide(mTvTime);
            mVoiceLevel.setImageResource(R.drawable.voice_level_1);
            mRecordTips.setText(mContext.getString(R.string.voice_cancel));
            mRecordTips.setBackgroundResource(R.drawable.recording_text_hint_bg);
        }
    }

    public void dismissDialog() {
        if (isDialogVisible()) {
            // hide keeps the Dialog and its views alive for the next showRecordingDialog, which
            // only rebuilds when mDialog is null.
            mDialog.hide();
        }
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    private boolean isDialogVisible() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
