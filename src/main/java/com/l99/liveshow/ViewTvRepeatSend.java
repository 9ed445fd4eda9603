package com.l99.liveshow;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.l99.api.nyx.data.Present;

/**
 * The "send again" button shown after a gift is sent: it counts down the 10 seconds in which a
 * repeat counts as a combo, and a tap sends the same gift again through the listener.
 */
public class ViewTvRepeatSend extends TextView implements View.OnClickListener {

    public interface OnRepeatSendListener {
        void onRepeatSend(Present present);
    }

    private static final long COMBO_MILLIS = 10 * 1000;

    private Present present;
    private OnRepeatSendListener listener;
    private CountDownTimer timer;

    public ViewTvRepeatSend(Context context) {
        this(context, null);
    }

    public ViewTvRepeatSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * Shows the button for the gift just sent. A null listener keeps the one set before;
     * inLive restarts the countdown even when the same gift is shown again.
     */
    public void showRepeatSend(Present present, OnRepeatSendListener listener, boolean inLive) {
        this.present = present;
        if (listener != null) {
            this.listener = listener;
        }
        setVisibility(VISIBLE);
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(COMBO_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText("连送\n" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                setVisibility(GONE);
            }
        };
        timer.start();
    }

    @Override
    public void onClick(View v) {
        if (present != null && listener != null) {
            listener.onRepeatSend(present);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
