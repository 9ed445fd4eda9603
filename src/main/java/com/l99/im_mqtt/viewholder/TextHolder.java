/*
 * Renders text, warning and attract messages. initView takes the body text, or a fallback notice
 * for bodies it cannot show, turns emoticon codes into images through SmileUtils and styles the
 * bubble by side. Warning messages are drawn in the shared timestamp view instead of the bubble.
 * setAttractText, called after binding, replaces the bubble text for attract messages with a
 * sentence built from the other side's nickname.
 */
package com.l99.im_mqtt.viewholder;

import android.text.Spannable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.TextMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.utils.SmileUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

public class TextHolder extends MqMsgBaseHolder {
    private EmojiconTextView mTextView;

    public TextHolder(View itemView) {
        super(itemView);
        mTextView = (EmojiconTextView) mLayoutInflater.inflate(R.layout.view_tv_content_chatmsg, null);
        mMsgBody.addView(mTextView);
    }

    @Override
    protected void initView() {
        addTxtView(getTxtString());
        setTextViewConfig(mTextView);
    }

    private String getTxtString() {
        MessageBody body = mMsg.getBodyInstance();
        ChatMsgExt.Type type = mMsg.getType();

        // Both the body class and the type must match; an attract message, for instance, gets the
        // fallback notice here until setAttractText overwrites it.
        if (body instanceof TextMessageBody && (type == ChatMsgExt.Type.txt || type == ChatMsgExt.Type.warning)) {
            String messageContent = ((TextMessageBody) body).getMessageContent();
            return messageContent;
        } else {
            return mContext.getString(R.string.other_format_notify);
        }
    }


    private void addTxtView(String txtString) {
        setTextViewContent(txtString);
    }

    private void setTextViewContent(String txtString) {
        Spannable spannable = SmileUtils.getSmiledText(mContext, txtString);
        // The timestamp view is reused across rows, so each branch resets its text size and
        // spacing. A warning on a 1080 px wide screen is capped at 810 px, three quarters of the
        // width.
        if (mMsg.getType() == ChatMsgExt.Type.warning) {
            mTimestamp.setText(spannable, TextView.BufferType.SPANNABLE);
            int maxWidth = DoveboxApp.screenWidth * 3 / 4;
            mTimestamp.setMaxWidth(maxWidth);
            mTimestamp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTimestamp.setLineSpacing(6f, 1.0f);
            hide(mTextView);
        } else {
            mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
            mTimestamp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            mTimestamp.setLineSpacing(0, 1.0f);
            show(mTextView);
        }
    }

    public void setAttractText(String otherSideNickName) {
        if (mMsg.getType() != ChatMsgExt.Type.attract) {
            setTextViewContent(getTxtString());
            return;
        }

        // Sender and receiver use different format strings, each filled with the nickname through
        // String.format.
        int msgId = mIsSender ? R.string.chat_attract_send_txt : R.string.chat_attract_receive_txt;
        String txtString = String.format(mContext.getString(msgId), otherSideNickName);
        Spannable spannable = SmileUtils.getSmiledText(mContext, txtString);
        mTextView.setText(spannable, TextView.BufferType.SPANNABLE);

    }

    private void setTextViewConfig(TextView textView) {
        // Padding is 8 dp on every side; sender bubbles get the main-colour background with white
        // text, receiver bubbles a bordered background with dark grey text.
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
