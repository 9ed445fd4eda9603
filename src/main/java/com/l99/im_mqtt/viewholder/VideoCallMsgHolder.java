/*
 * Renders a call-record message as a bubble whose text is rewritten by side and whose icon marks
 * video or audio. Phrases in the server message decide whether the "对方" prefix is added, and the
 * receiver sees "忙线中" replaced by "已取消". The icon sits after the text for the sender and before it
 * for the receiver.
 */
package com.l99.im_mqtt.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.VideoCallMsgBody;
import com.rockerhieu.emojicon.EmojiconTextView;

public class VideoCallMsgHolder extends MqMsgBaseHolder {
    private EmojiconTextView mTextView;

    public VideoCallMsgHolder(View itemView) {
        super(itemView);
        mTextView = (EmojiconTextView) mLayoutInflater.inflate(R.layout.view_tv_content_chatmsg, null);
        mMsgBody.addView(mTextView);
    }

    @Override
    protected void initView() {
        MessageBody body = mMsg.getBodyInstance();
        if (body instanceof VideoCallMsgBody) {
            VideoCallMsgBody msgBody = (VideoCallMsgBody) body;
            int call_type = msgBody.call_type;
            String message = msgBody.message;
            if (!mIsSender) {
                // On the receiving side, "忙线中" becomes "对方忙线中" and then "对方已取消", while a message
                // containing "通话时长" keeps its text unchanged.
                if (!message.contains("通话时长") && !message.contains("已拒绝") && !message.contains("无应答")) {
                    message = "对方" + message;

                }
                if (message.contains("忙线中")) {
                    message = message.replace("忙线中", "已取消");
                }
            } else {
                // The sender's copy gets the prefix only for the "忙线中", "已拒绝" or "无应答" phrases.
                if (message.contains("忙线中") || message.contains("已拒绝") || message.contains("无应答")) {
                    message = "对方" + message;
                }
            }
            mTextView.setText(message);

            Drawable drawable;
            // Type 2 selects the video icons; any other value selects the audio icons.
            if (call_type == 2) { //视频
                if (mIsSender) {
                    drawable = ActivityCompat.getDrawable(DoveboxApp.appContext,R.drawable.icon_video_left);
                } else {
                    drawable = ActivityCompat.getDrawable(DoveboxApp.appContext,R.drawable.icon_video_right);
                }
            } else {
                if (mIsSender) {
                    drawable = ActivityCompat.getDrawable(DoveboxApp.appContext,R.drawable.icon_audio_left);
                } else {
                    drawable = ActivityCompat.getDrawable(DoveboxApp.appContext,R.drawable.icon_audio_right);
                }
            }
            // setCompoundDrawables uses the drawable's existing bounds, so without setBounds the
            // icon would draw at zero size; 64 by 32 and the padding of 4 are in pixels.
            drawable.setBounds(0, 0, 64, 32);
            mTextView.setCompoundDrawablePadding(4);
            if (mIsSender) {
                mTextView.setCompoundDrawables(null, null, drawable, null);
            } else {
                mTextView.setCompoundDrawables(drawable, null, null, null);
            }

            setTextViewConfig(mTextView);

        }
    }

    /**
     * Same styling as the text bubble: background and text colour by side, a long-click listener
     * and 8 dp padding.
     */
    private void setTextViewConfig(TextView textView) {
        int dpToPx = CommonUtils.dpToPx(8f);
        textView.setOnLongClickListener(getLongClickListener());
        String txtColor;
        if (mIsSender) {
            textView.setBackgroundResource(R.drawable.shape_bg_maincolor_corner4);
            txtColor = "#ffffff";
        } else {
            textView.setBackgroundResource(R.drawable.shape_bg_border_round_dcdcdc_4);
            txtColor = "#333333";
        }
        textView.setTextColor(android.graphics.Color.parseColor(txtColor));
        textView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
    }
}
