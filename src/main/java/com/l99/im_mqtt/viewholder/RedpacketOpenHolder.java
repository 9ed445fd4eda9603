/*
 * Renders the notice that a red packet was claimed, choosing the sentence by comparing the
 * packet's owner and taker with the current account. The finished label is shown only to the
 * owner, and a VIP session switches the row to a darker palette.
 */
package com.l99.im_mqtt.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.im_mqtt.body.RedPacketOpenMessageBody;
import com.rockerhieu.emojicon.EmojiconTextView;

public class RedpacketOpenHolder extends MqMsgBaseHolder {

    private LinearLayout mRedpacketLayout;
    private EmojiconTextView mText;
    private TextView mFinish;

    public RedpacketOpenHolder(View itemView) {
        super(itemView);
        View root = mLayoutInflater.inflate(R.layout.groupchat_row_redpacket_msg, null);
        // MATCH_PARENT width lets the notice span the whole row instead of sizing to its text.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRedpacketLayout = (LinearLayout) root.findViewById(R.id.redpacket_layout);
        mText = (EmojiconTextView) root.findViewById(com.l99.R.id.text);
        mFinish = (TextView) root.findViewById(R.id.finish);
        mMsgBody.addView(root);
    }

    @Override
    protected void initView() {
        RedPacketOpenMessageBody body = (RedPacketOpenMessageBody) mMsg.getBodyInstance();
        long account_id = DoveboxApp.getInstance().getCurrentUser().account_id;
        final String senderName = mMsg.senderInfo.getName();
        // Example with account 7: master 7 and guest 7 gives the self-claim text, master 7 and
        // guest 9 puts the sender's name first, and master 9 names the owner through
        // getMaster_name.
        if (body.getMaster_id() == account_id) {
            if (body.getGuest_id() == account_id) {
                mText.setText("你领取了你自己的");
            } else {
                mText.setText(senderName + "领取了你的");
            }
            if (body.isFinish()) {
                mFinish.setVisibility(View.VISIBLE);
            } else {
                mFinish.setVisibility(View.GONE);
            }
        } else {
            mText.setText("你领取了" + body.getMaster_name() + "的");
            // Every branch sets the finished label's visibility, so a recycled row does not keep
            // it from an earlier message.
            mFinish.setVisibility(View.GONE);
        }

        Resources resources = mContext.getResources();

        // Both branches set the background and both text colours, so switching palettes leaves
        // nothing behind from the other one.
        if (AppSessionState.getInstance().isVipEnabled()) {
            mRedpacketLayout.setBackgroundResource(R.color.room_dark_time_bg);
            mText.setTextColor(resources.getColor(R.color.room_gray_font));
            mFinish.setTextColor(resources.getColor(R.color.room_gray_font));
        } else {
            mRedpacketLayout.setBackgroundResource(R.drawable.timestampe_bg);
            mText.setTextColor(resources.getColor(R.color.white));
            mFinish.setTextColor(resources.getColor(R.color.white));
        }
    }
}
