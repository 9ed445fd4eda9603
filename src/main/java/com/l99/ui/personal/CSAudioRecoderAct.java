/*
 * Voice-recording screen. It shows rotating example prompts: three built-in strings, replaced by
 * the server's list if that list has any non-blank entries. The recording button reports a
 * finished file and its duration, and playback goes through `RadioPlayer`. A shared music service
 * is paused during recording or playback and resumed afterwards. Several public methods switch the
 * same views between idle, recording, recorded, reset and cancelled states. Saving returns the
 * file path and duration to the caller as the activity result.
 */
package com.l99.ui.personal;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.CSIntroduceGuideResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.image2.Logger;
import com.l99.music.CSMusicPlayService;
import com.l99.ui.radio.CSAudioRecordBtn;
import com.l99.ui.radio.RadioPlayer;
import com.l99.widget.CSTwoSideInProgressBar;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 语音录制界面
 */
public class CSAudioRecoderAct extends BaseAct implements View.OnClickListener {
    /**
     * Image names indexed by the voice level passed to `updateVoiceLevel`, so that level must be a
     * valid index into this array.
     */
    private String[] audioFileNames;
    private TextView recordingTimeText;
    private ImageView voiceLevelView;
    private TextView changeExampleText;
    private TextView currentTotalText;
    private ImageView playingAnimView;
    private TextView recordedTimeText;
    private View clickTryView;
    private ImageView recordedVoiceView;
    private TextView totalTimeText;
    private TextView examplesText;
    private TextView hintText;
    /**
     * Null until a recording finishes; while it is empty, playback and the "my recording" toggle
     * are disabled.
     */
    private String audioPath;
    /**
     * Whole-number duration of the last recording; the fraction is dropped, so 4.8 becomes 4.
     */
    private int audioTime;
    private CSTwoSideInProgressBar remainTimeProgress;

    /**
     * Never empty: it starts with three built-in prompts and is replaced only by a non-empty
     * server list, so `guideTexts.get(guideIndex)` always has an element.
     */
    private List<String> guideTexts = new ArrayList<>();
    /**
     * Index of the next prompt to show; it wraps to 0 after the last one.
     */
    private int guideIndex = 0;
    private CSMusicPlayService musicService;

    @Override
    protected View getContainerView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_recoder_audio, null);
        // The defaults are added before the asynchronous request starts, so prompts exist even if
        // the request fails or has not yet returned.
        audioFileNames = getResources().getStringArray(R.array.audio_record_image_filename);
        guideTexts.add(getString(R.string.introduce_guide_1));
        guideTexts.add(getString(R.string.introduce_guide_2));
        guideTexts.add(getString(R.string.introduce_guide_3));
        requestIntroGuide();

        // May leave `musicService` null; every use below checks for that first.
        initMusicService();

        bindViews(view);
        return view;
    }

    private void initMusicService() {
        musicService = AppSessionState.getInstance().getMusicService();
    }

    private void requestIntroGuide() {
        ApiClient.getInstance().fetchIntroGuide(0, 3).enqueue(new BaseApiCallback<CSIntroduceGuideResponse>() {
            @Override
            public void onResponse(Call<CSIntroduceGuideResponse> call, Response<CSIntroduceGuideResponse> response) {
                applyGuides(response.body());
            }

            @Override
            public void onFailure(Call<CSIntroduceGuideResponse> call, Throwable t) {
                super.onFailure(call, t);
                logGuideError();
            }
        });
    }

    private void logGuideError() {
        Logger.debug("hcs", "获取引导语失败");
    }

    private void applyGuides(CSIntroduceGuideResponse csIntroduceGuideResponse) {
        if (csIntroduceGuideResponse != null && csIntroduceGuideResponse.isSuccess()) {
            if (csIntroduceGuideResponse.getData() != null && csIntroduceGuideResponse.getData().getIntroduceGuidlist() != null) {
                List<CSIntroduceGuideResponse.DataBean.IntroduceGuidlistBean> introduceGuider = csIntroduceGuideResponse.getData()
                        .getIntroduceGuidlist();
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < introduceGuider.size(); i++) {
                    // Blank prompts are skipped; if every server prompt is blank, the built-in
                    // ones stay.
                    if (!TextUtils.isEmpty(introduceGuider.get(i).getGuid()))
                        texts.add(introduceGuider.get(i).getGuid());
                }
                if (!texts.isEmpty()) {
                    guideTexts.clear();
                    guideTexts.addAll(texts);
                    // Keeps the index in range after the list shrinks; for example, index 2 with a
                    // new list of 2 prompts goes back to 0.
                    if (guideIndex >= guideTexts.size())
                        guideIndex = 0;
                }
            }
        }
    }

    private void bindViews(View view) {
        hintText = (TextView) view.findViewById(R.id.hint);
        examplesText = (TextView) view.findViewById(R.id.examples);
        changeExampleText = (TextView) view.findViewById(R.id.change_example);
        currentTotalText = (TextView) view.findViewById(R.id.current_total);
        recordedVoiceView = (ImageView) view.findViewById(R.id.recoded_voice);
        playingAnimView = (ImageView) view.findViewById(R.id.playing_anim);
        recordedTimeText = (TextView) view.findViewById(R.id.recorded_time);
        clickTryView = view.findViewById(R.id.click_try);
        voiceLevelView = (ImageView) view.findViewById(R.id.voice_level);
        recordingTimeText = (TextView) view.findViewById(R.id.recording_current_time);
        totalTimeText = (TextView) view.findViewById(R.id.total_time);
        remainTimeProgress = (CSTwoSideInProgressBar) view.findViewById(R.id.remain_time_progress);
        CSAudioRecordBtn recordBtn = (CSAudioRecordBtn) view.findViewById(R.id.record_btn);

        examplesText.setOnClickListener(this);
        changeExampleText.setOnClickListener(this);
        recordedVoiceView.setOnClickListener(this);
        recordBtn.setAudioFinishRecorderListener(new CSAudioRecordBtn.AudioFinishRecorderListener() {
            @Override
            public void onRecordFinished(float audioTime, String path) {
                // Background music paused for recording is resumed once the clip is done.
                if (musicService != null) {
                    musicService.resumeAfterPause();
                }
                audioPath = path;
                CSAudioRecoderAct.this.audioTime = (int) audioTime;
                showRecordedResult();
            }
        });
    }

    private void togglePlayback() {
        // A second tap while playing stops playback and restores the static icon.
        if (RadioPlayer.isPlaying()) {
            RadioPlayer.stop();
            playingAnimView.setVisibility(View.VISIBLE);
            playingAnimView.setImageResource(R.drawable.audio_voice_playing_3);
            if (musicService != null)
                musicService.resumeAfterPause();
        } else {
            if (musicService != null) {
                musicService.pauseTemporarily();
            }
            playingAnimView.setVisibility(View.VISIBLE);
            playingAnimView.setImageResource(R.drawable.audio_playing_anim);
            // The cast relies on `audio_playing_anim` being an animation-list drawable.
            final AnimationDrawable animation = (AnimationDrawable) playingAnimView.getDrawable();
            animation.start();
            RadioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the icon goes back to static and the animation started above
                    // is stopped.
                    playingAnimView.setImageResource(R.drawable.audio_voice_playing_3);
                    animation.stop();
                    if (musicService != null)
                        musicService.resumeAfterPause();
                    //完成后重置
                }
            });
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle(getString(R.string.recorder_audio));
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setRightAction(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // If nothing has been recorded, the path extra is null and the duration is 0.
                data.putExtra("audio_path", audioPath);
                data.putExtra("audio_time", audioTime);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.examples:
                showNextExample();
                break;
            case R.id.change_example:
                // When the label reads "my recording" and a clip exists, this tap goes back to the
                // recorded view instead of moving to the next prompt.
                if (!TextUtils.isEmpty(audioPath) && changeExampleText.getText().toString().equals(getString(R.string.my_recorder))) {
                    showRecordedResult();
                    return;
                }
                showNextExample();
                break;
            case R.id.recoded_voice:
                if (!TextUtils.isEmpty(audioPath))
                    togglePlayback();
                break;
        }
    }

    /**
     * Counts voice-level updates in the current recording; it drives the progress bar and is reset
     * by reset, cancel and the recorded view.
     */
    int recordingCount = 0;

    public void resetRecording() {
        recordingCount = 0;
        ToastUtil.show(getString(R.string.audio_lest_3_second));
        totalTimeText.setVisibility(View.GONE);
        recordingTimeText.setText(R.string.click_re_recorder);
        recordingTimeText.setTextColor(ActivityCompat.getColor(this, R.color.normal_black));
        if (musicService != null)
            musicService.resumeAfterPause();
        //重置被重录
    }

    /**
     * Shows the prompt at `guideIndex` and then advances. With 3 prompts and index 2, it shows
     * "3/3" and wraps to 0.
     */
    public void showNextExample() {
        examplesText.setClickable(true);
        examplesText.setText(guideTexts.get(guideIndex));
        currentTotalText.setText((guideIndex + 1) + "/" + guideTexts.size());
        guideIndex++;
        if (guideIndex >= guideTexts.size())
            guideIndex = 0;

        hintText.setVisibility(View.VISIBLE);
        // A prompt on screen hides the views for the recorded clip.
        if (!TextUtils.isEmpty(examplesText.getText().toString())) {
            recordedVoiceView.setVisibility(View.GONE);
            recordedTimeText.setVisibility(View.GONE);
            clickTryView.setVisibility(View.GONE);
            playingAnimView.setVisibility(View.GONE);
        }
        // The label has three states: a prompt with no clip offers to change the prompt; a prompt
        // with a clip offers the recording; otherwise it asks the user to tap.
        if (!TextUtils.isEmpty(examplesText.getText()) && TextUtils.isEmpty(audioPath)) {
            changeExampleText.setText(R.string.click_change_example);
            changeExampleText.setTextColor(ActivityCompat.getColor(this, R.color.text_lighter));
            currentTotalText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(examplesText.getText()) && !TextUtils.isEmpty(audioPath)) {
            changeExampleText.setText(R.string.my_recorder);
            changeExampleText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
            currentTotalText.setVisibility(View.GONE);
        } else {
            changeExampleText.setText(R.string.please_click_here);
            changeExampleText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
            currentTotalText.setVisibility(View.GONE);
        }

    }

    public void hideVoiceLevel() {
        voiceLevelView.setVisibility(View.INVISIBLE);
        recordingTimeText.setTextColor(ActivityCompat.getColor(this, R.color.normal_black));
    }

    public void showIdleState() {
        if (musicService != null)
            musicService.pauseTemporarily();
        recordingTimeText.setTextColor(ActivityCompat.getColor(this, R.color.normal_black));
        hintText.setVisibility(View.VISIBLE);

        // Refills the prompt only when it is blank, which is the case after `showRecordedResult`
        // clears it.
        if (TextUtils.isEmpty(examplesText.getText().toString())) {
            examplesText.setText(guideTexts.get(guideIndex));
            examplesText.setClickable(true);
        }

        recordedVoiceView.setVisibility(View.GONE);
        playingAnimView.setVisibility(View.GONE);
        recordedTimeText.setVisibility(View.GONE);
        clickTryView.setVisibility(View.GONE);
    }

    public void showVoiceLevel() {
        voiceLevelView.setVisibility(View.VISIBLE);
        recordingTimeText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
        totalTimeText.setVisibility(View.VISIBLE);
    }

    public void showRecordedResult() {
        recordingCount = 0;
        // The cleared prompt text marks the recorded state; `showNextExample` and `showIdleState`
        // put a prompt back.
        examplesText.setText("");
        examplesText.setHint("");
        examplesText.setClickable(false);
        totalTimeText.setVisibility(View.GONE);
        currentTotalText.setVisibility(View.GONE);
        hintText.setVisibility(View.INVISIBLE);
        changeExampleText.setText(R.string.please_click_here);
        changeExampleText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
        recordingTimeText.setText(R.string.click_re_recorder);
        recordingTimeText.setTextColor(ActivityCompat.getColor(this, R.color.normal_black));
        recordedVoiceView.setVisibility(View.VISIBLE);
        playingAnimView.setVisibility(View.VISIBLE);
        playingAnimView.setImageResource(R.drawable.audio_voice_playing_3);
        recordedTimeText.setText(audioTime + "＂");
        recordedTimeText.setVisibility(View.VISIBLE);
        clickTryView.setVisibility(View.VISIBLE);
    }

    public void cancelRecording() {
        recordingCount = 0;
        ToastUtil.show(getString(R.string.cancel_recorder));
        recordingTimeText.setText(R.string.click_re_recorder);
        if (musicService != null)
            musicService.resumeAfterPause();
        //重置被取消
    }

    public void updateVoiceLevel(int switchLevel) {
        recordingCount++;
        if (voiceLevelView != null) {
            // Progress is twice the tick count; for example, 10 level updates set it to 20.
            remainTimeProgress.setProgress(recordingCount * 2);
            int drawableId = CommonUtils.getDrawableId(audioFileNames[switchLevel]);
            voiceLevelView.setVisibility(View.VISIBLE);
            voiceLevelView.setImageResource(drawableId);
        }
    }

    public void showHint(String hint) {
        // Ignores hints that arrive before `bindViews` has assigned the views.
        if (recordingTimeText != null) {
            recordingTimeText.setVisibility(View.VISIBLE);
            recordingTimeText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
            totalTimeText.setVisibility(View.VISIBLE);
            recordingTimeText.setText(hint);
        }
    }
}
