/*
 * Shows a fixed drawable for benefit and gift messages in an ImageView built in code and added to
 * the message body; refreshImage picks it by message type and leaves the image unchanged for any
 * other type.
 */
package com.l99.im_mqtt.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.l99.bedchat.R;
import com.l99.im_mqtt.entity.ChatMsgExt;

public class SimpleImgHolder extends MqMsgBaseHolder {

    private ImageView mImageView = new ImageView(mContext);

    public SimpleImgHolder(View itemView) {
        super(itemView);
        mMsgBody.addView(mImageView);
    }

    @Override
    protected void initView() {
        refreshImage();
    }

    public void refreshImage() {
        if (mMsg.getType() == ChatMsgExt.Type.forBenefits) {
            mImageView.setImageResource(R.drawable.ogle);
        } else if (mMsg.getType() == ChatMsgExt.Type.forGift) {
            mImageView.setImageResource(R.drawable.benefit);
        }
    }


}
