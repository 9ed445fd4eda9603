/*
 * Pop-up menu of message page options pinned to the top right of the screen. bindViews makes this
 * fragment the click handler for six option views. onClick forwards each option to the matching
 * MsgPageOptionListener method, logs a tracking event with that option's label and then dismisses
 * the dialog. Picking the video call setting while the indicator view is visible also posts
 * VideoCallSettingReadEvent and hides the indicator. onStart makes the window background
 * transparent, removes dimming and offsets the window.
 */
package com.l99.dialog_frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.image2.DensityUtils;
import com.l99.notify.VideoCallSettingReadEvent;

import org.greenrobot.eventbus.EventBus;

public class MsgPageOptionDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {
    private MsgPageOptionListener listener;
    /**
     * Indicator on the video call option; it is only stored here and null-checked before use.
     */
    private View rightPoint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_dialog, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Must run on a view that contains every one of these ids; right_point is the only one that is
     * stored rather than given a listener.
     */
    public void bindViews(View view) {
        View videocallSetting = view.findViewById(R.id.videocall_setting);
        rightPoint = view.findViewById(R.id.right_point);
        view.findViewById(R.id.chat_limit).setOnClickListener(this);
        videocallSetting.setOnClickListener(this);
        view.findViewById(R.id.msg_to_read).setOnClickListener(this);
        view.findViewById(R.id.black_layout).setOnClickListener(this);
        view.findViewById(R.id.batch_deletion).setOnClickListener(this);
        view.findViewById(R.id.delete_history).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of 0 leaves the screen behind the menu undimmed.
            params.dimAmount = 0.0f;
            // With TOP | RIGHT gravity, x is measured from the right edge and y from the top, so
            // the menu sits 12dp in from the right and 45dp down.
            params.y = DensityUtils.dp2px(DoveboxApp.appContext, 45);
            params.x = DensityUtils.dp2px(DoveboxApp.appContext, 12);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener nothing is forwarded or tracked, but the click still dismisses.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.chat_limit:
                    listener.onChatLimit();
                    CommonUtils.trackEventWithParam("私聊门槛", "messageSetP_item_click");
                    break;
                case R.id.videocall_setting:
                    listener.onVideoCallSetting();
                    CommonUtils.trackEventWithParam("视频聊天设置", "messageSetP_item_click");
                    // The event is posted only while the indicator is visible; once hidden, later
                    // taps skip it.
                    if (rightPoint != null && rightPoint.getVisibility() == View.VISIBLE) {
                        EventBus.getDefault().post(new VideoCallSettingReadEvent());
                        rightPoint.setVisibility(View.GONE);
                    }
                    break;
                case R.id.black_layout:
                    listener.onBlackList();
                    CommonUtils.trackEventWithParam("我的黑名单", "messageSetP_item_click");
                    break;
                case R.id.msg_to_read:
                    listener.onMsgToRead();
                    CommonUtils.trackEventWithParam("置为已读",  "messageSetP_item_click");
                    break;
                case R.id.batch_deletion:
                    listener.onBatchDeletion();
                    CommonUtils.trackEventWithParam("批量删除", "messageSetP_item_click");
                    break;
                case R.id.delete_history:
                    listener.onDeleteHistory();
                    CommonUtils.trackEventWithParam("清理过旧的消息", "messageSetP_item_click");
                    break;
            }
        }
        // Every click, handled or not, closes the menu.
        dismiss();
    }

    public void setListener(MsgPageOptionListener listener) {
        this.listener = listener;
    }

    public interface MsgPageOptionListener {
        void onChatLimit();
        void onVideoCallSetting();
        void onBlackList();
        void onMsgToRead();
        void onBatchDeletion();
        void onDeleteHistory();
    }
}
