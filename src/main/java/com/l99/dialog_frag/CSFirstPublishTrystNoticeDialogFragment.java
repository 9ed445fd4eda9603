/*
 * Shows a full-screen notice that the user must wait out before confirming. The confirm view
 * starts disabled, and a Handler-driven countdown ticks once a second and enables it at zero. A
 * click then dismisses the dialog and notifies the registered OnReadListener. The notice body
 * comes from the layout, with two fixed phrases recolored, and pending countdown posts are removed
 * on detach.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.SpanHelper;

import java.util.ArrayList;
import java.util.List;

public class CSFirstPublishTrystNoticeDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private View readAndKnowButton;
    private TextView contentText;
    private TextView timeText;
    private OnReadListener callback;

    private Handler handler = new Handler();
    private Runnable countdownTask;
    /**
     * Seconds left before confirming is allowed: shown first as 7, then 6 down to 1 on each tick,
     * and the seventh tick, about seven seconds in, reaches 0 and unlocks the button.
     */
    private int remainingSeconds = 7;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_frag_first_publish_tryst_notice, container, true);
        readAndKnowButton = view.findViewById(R.id.readAndKnow);
        contentText = (TextView) view.findViewById(R.id.noticeContent);
        timeText = (TextView) view.findViewById(com.l99.R.id.time);

        readAndKnowButton.setOnClickListener(this);
        // Disabled views receive no clicks, so onClick cannot fire until the countdown finishes.
        readAndKnowButton.setEnabled(false);
        readAndKnowButton.setSelected(false);
        // Must run after contentText is bound, since it reads the text the layout put there.
        highlightWarnings();

        startCountdown();

        return view;
    }

    private void startCountdown() {
        timeText.setText(String.format(getString(R.string.time_second_format), remainingSeconds));
        timeText.setVisibility(View.VISIBLE);
        // Ticks once per second; the confirm button becomes usable when it reaches zero
        countdownTask = new Runnable() {
            @Override
            public void run() {
                remainingSeconds--;
                if (remainingSeconds <= 0) {
                    if (readAndKnowButton != null) {
                        readAndKnowButton.setEnabled(true);
                        readAndKnowButton.setSelected(true);
                        timeText.setVisibility(View.GONE);
                    }
                    // Clears any remaining posts on this handler so no further tick runs.
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                if (timeText != null) {
                    timeText.setText(String.format(getString(R.string.time_second_format), remainingSeconds));
                }
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(countdownTask, 1000);
    }

    protected void highlightWarnings() {
        String content = contentText.getText().toString();
        // An empty body is left as is; otherwise both fixed phrases are colored with ff5454 and
        // the spanned text replaces the plain one.
        if(!TextUtils.isEmpty(content)) {
            SpannableString ss = new SpannableString(content);
            List<String> keywords = new ArrayList<>();
            keywords.add("不允许卖淫嫖娼等违法行为");
            keywords.add("永久禁用");
            SpanHelper.colorKeywords(keywords, ss, R.color.ff5454);
            contentText.setText(ss);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the dialog to the full screen dimensions stored on the app.
        this.setWidth(DoveboxApp.screenWidth);
        this.setHeight(DoveboxApp.screenHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.readAndKnow:
                // The dialog is dismissed before the callback runs; a callback that was never set
                // is skipped.
                dismiss();
                if (callback != null) {
                    callback.onRead();
                }
                break;
        }
    }

    public void setCallback(OnReadListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown when the fragment leaves its activity, so a pending tick never
        // updates views or calls getString on a detached fragment.
        handler.removeCallbacksAndMessages(null);
        countdownTask = null;
    }

    public interface OnReadListener {
        void onRead();
    }

}
