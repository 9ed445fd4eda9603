/*
 * Renders a voice chat message as a speaker icon, a duration label and an unread dot inside the
 * shared message body. Each initView call rebuilds the body from the send or receive layout, and
 * bindData2UI then fills it from mMsg and wires playback through VoicePlayClickListener02. The
 * bubble widens with the message's length through the icon's padding. The icon animates only when
 * the hosting MqChattingActivity reports this message as the one playing.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.audio.VoicePlayClickListener02;
import com.l99.im_mqtt.body.VoiceMessageBody;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.entity.ChatMsgExt;

public class VoiceHolder extends MqMsgBaseHolder {

    // 语音时长的控件
    private TextView mTvLength;
    // 语音flag是否已读的控件
    private ImageView mIvUnreadVoice;
    //存放语音内容布局里的语音图标控件
    private ImageView mIvVoice;


    public VoiceHolder(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        // Clearing first keeps exactly one voice layout in the body, because initView inflates a
        // fresh one on every bind.
        mMsgBody.removeAllViews();
        View vs = mIsSender ? mLayoutInflater.inflate(R.layout.item_chatmsg_voice_send, mMsgBody, false) :
                mLayoutInflater.inflate(R.layout.item_chatmsg_voice_rec, mMsgBody, false);
        vs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMsgBody.addView(vs);
        mIvVoice = (ImageView) vs.findViewById(R.id.iv_voice);
        mTvLength = (TextView) vs.findViewById(R.id.tv_length);
        mIvUnreadVoice = (ImageView) vs.findViewById(R.id.iv_unread_voice);
        bindData2UI();
        mIvVoice.setOnLongClickListener(getLongClickListener());
    }

    private void bindData2UI() {
        Activity activity = (Activity) mContext;
        VoiceMessageBody body = (VoiceMessageBody) mMsg.getBodyInstance();
        // 先隐藏语音时长
        mTvLength.setVisibility(View.INVISIBLE);
        int len = 0;
        if (body != null) {
            // The length goes through a string before it is parsed, so a value that is not a plain
            // integer throws NumberFormatException here.
            len = Integer.valueOf("" + body.getLength());
            if (len > 0) {
                mTvLength.setText(body.getLength() + "\"");
                mTvLength.setVisibility(View.VISIBLE);
                // Padding grows by 3 dp for each second past 10, with a 20 dp floor. For example,
                // 15 s gives 20 + 5 * 3 = 35 dp, and any length from 1 to 10 s gives 20 dp.
                changeVoiceIconWidth(len > 10 ? CommonUtils.dpToPx(20 + (len - 10) * 3) : CommonUtils.dpToPx(20), mMsg);
            }
        }

        VoicePlayClickListener02 listener = new VoicePlayClickListener02(mMsg, mIvVoice, null, activity, ChatMsgExt.ChatType.Chat, mIvUnreadVoice);
        mIvVoice.setOnClickListener(listener);
        // Because of this cast, the holder works only inside MqChattingActivity; any other host
        // throws ClassCastException.
        MqChattingActivity ccc = (MqChattingActivity) activity;
        // The activity's current message id and the static playing flag must both match before the
        // icon animates. Otherwise the icon gets the still frame for its direction.
        if (ccc.playMsgId != null && ccc.playMsgId.equals(mMsg.getMsgId()) && VoicePlayClickListener02.isPlaying) {
            // 如果是正在播放的msg，开始语音播放动画
            Drawable drawable = mIvVoice.getDrawable();
            if (drawable instanceof AnimationDrawable)
                ((AnimationDrawable) drawable).start();
        } else {
            mIvVoice.setImageResource(mMsg.getDirect() == ChatMsgExt.Direct.receive ? R.drawable.chatfrom_voice_playing_f3 : R.drawable.chatto_voice_playing_f3);
        }

        if (mMsg.isRead()) {
            if (mIvUnreadVoice != null)
                mIvUnreadVoice.setVisibility(View.GONE);
        } else {
            if (mIvUnreadVoice != null)
                mIvUnreadVoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据语音文件时长修改语音图标的内边距
     */
    private void changeVoiceIconWidth(int var, ChatMsgExt message) {
        if (mIvVoice == null)
            return;
        // Sent messages take var as left padding and received ones take it as right padding. The
        // other side always gets a fixed 40 px.
        if (message.getDirect() == ChatMsgExt.Direct.send)
            mIvVoice.setPadding(var, 0, 40, 0);
        else
            mIvVoice.setPadding(40, 0, var, 0);
    }
}
