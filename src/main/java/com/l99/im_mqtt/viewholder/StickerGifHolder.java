/*
 * Shows a sticker message as a square Fresco image, loaded from a network path and a local path
 * that ImStickerPathHelper builds from the body's lable and url. When the sticker has an id,
 * tapping either the image or the whole row opens CSImStickerIntroduce with that id and url. Each
 * binding sets or clears both listeners.
 */
package com.l99.im_mqtt.viewholder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.StickerGifMessageBody;
import com.l99.im_mqtt.sticker.ImStickerPathHelper;
import com.l99.im_mqtt.ui.CSImStickerIntroduce;
import com.l99.smallfeature.ImageLoader;

public class StickerGifHolder extends MqMsgBaseHolder {
    private final SimpleDraweeView mDraweeView;

    public StickerGifHolder(View itemView) {
        super(itemView);
        mDraweeView = (SimpleDraweeView) mLayoutInflater.inflate(R.layout.item_chatmsg_img_common, mMsgBody, false);
        int size = CommonUtils.dpToPx(120);
        // The inflated view is given a 120 dp square, for example 360 px at density 3, before it
        // is added to the body.
        mDraweeView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        mMsgBody.addView(mDraweeView);
    }

    @Override
    protected void initView() {
        MessageBody body = mMsg.getBodyInstance();
        if (body instanceof StickerGifMessageBody) {
            StickerGifMessageBody msgBody = (StickerGifMessageBody) body;
            String localFullPath = ImStickerPathHelper.getLocalFullPath(msgBody.lable, msgBody.url);
            String netFullPath = ImStickerPathHelper.getNetFullPath(msgBody.lable, msgBody.url);
            ImageLoader.displayImage(mDraweeView, netFullPath, localFullPath, true);
            if (msgBody.id != null) {
                // Both pass msgBody.url as fullpath: CSImStickerIntroduce resolves it against the lable.
                mDraweeView.setOnClickListener(getListener(msgBody.id, msgBody.url));
                //长条也可以点击
                itemView.setOnClickListener(getListener(msgBody.id, msgBody.url));
            } else {
                // Clearing both listeners stops a recycled row from opening the sticker of an
                // earlier message.
                mDraweeView.setOnClickListener(null);
                itemView.setOnClickListener(null);
            }
        }
    }

    @NonNull
    private View.OnClickListener getListener(final int id, final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CSImStickerIntroduce.class);
                intent.putExtra("id", id);
                intent.putExtra("fullpath", url);
                mContext.startActivity(intent);
            }
        };
    }

}
