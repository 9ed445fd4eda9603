/*
 * Shows a link-card message made of a description line, an optional title, an image and body text,
 * all in one sub-layout added to the base body container. initView fills these from a
 * TextLinkMessageBody and routes a tap on the card to the first link's URL through SchemeRouter.
 * It aligns the card right for sent messages and left for received ones. Bodies of any other type
 * leave the card's contents untouched and only update the gravity.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.TextLinkMessageBody;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.smallfeature.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class ChatPraiseHolder extends MqMsgBaseHolder {
    /**
     * Field initializers run after the super constructor returns, so mLayoutInflater is already
     * set by the base class when this inflation happens.
     */
    private final LinearLayout mSubLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.view_praise_chatmsg, null);

    private EmojiconTextView mDesc;

    private EmojiconTextView mDashTitle;

    private SimpleDraweeView mDashImage;

    private EmojiconTextView mDashContent;

    public ChatPraiseHolder(View itemView) {
        super(itemView);
        mMsgBody.addView(mSubLayout);
        // The width is three fifths of the screen, computed multiply-first in integer math: a 1080
        // px screen gives 1080 * 3 / 5 = 648 px, and the height wraps the content.
        mSubLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(DoveboxApp.screenWidth * 3 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDesc = (EmojiconTextView) mSubLayout.findViewById(R.id.desc);
        mDashTitle = (EmojiconTextView) mSubLayout.findViewById(R.id.dash_title);
        mDashImage = (SimpleDraweeView) mSubLayout.findViewById(R.id.dash_image);
        mDashContent = (EmojiconTextView) mSubLayout.findViewById(R.id.dash_content);
    }

    @Override
    protected void initView() {
        MessageBody msgBody = mMsg.getBodyInstance();
        if (msgBody instanceof TextLinkMessageBody) {
            TextLinkMessageBody linkMessageBody = (TextLinkMessageBody) msgBody;
            mDesc.setText(linkMessageBody.getMsg() != null ? linkMessageBody.getMsg() : "");
            // With no image URL the image view keeps its current image.
            if (linkMessageBody.getImage() != null) {
                ImageLoader.displayImage(mDashImage, linkMessageBody.getImage());
            }
            // isEmpty is true for both null and "", so a missing title hides the view rather than
            // leaving blank space.
            if (!TextUtils.isEmpty(linkMessageBody.getTitle())) {
                setTextSpan(mDashTitle, linkMessageBody.getTitle() == null ? "" : linkMessageBody.getTitle());
                show(mDashTitle);
            } else {
                hide(mDashTitle);
            }

            // Content goes through setTextSpan as well, so it gets the same SmileUtils processing
            // as the title, with null turned into "".
            setTextSpan(mDashContent, linkMessageBody.getContent() != null ? linkMessageBody.getContent() : "");

            final List<TextLinkMessageBody.LinkInfo> links = linkMessageBody.getLinks();
            // Only the first link is used; when there is none, or it is empty, the listener is
            // cleared so a recycled holder does not keep the previous message's link.
            if (links != null && links.size() > 0) {
                final String link = links.get(0).getLink();
                if (!TextUtils.isEmpty(link)) {
                    mSubLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Activity activity = (Activity) mContext;
                            // The finishing check keeps a tap during activity teardown from
                            // starting navigation.
                            if (!activity.isFinishing()) SchemeRouter.routeUrl(activity, link);
                        }
                    });
                } else {
                    mSubLayout.setOnClickListener(null);
                }
            } else {
                mSubLayout.setOnClickListener(null);
            }
        }
        // Applied whatever the body type is, so alignment follows mIsSender even when the body is
        // not a link card.
        int gravity = mIsSender ? Gravity.RIGHT : Gravity.LEFT;
        mSubLayout.setGravity(gravity);
    }

    /**
     * Converts val through SmileUtils.getSmiledText with the application context and a 0.6f
     * argument, then stores it as a spannable buffer; callers pass "" instead of null.
     */
    private void setTextSpan(TextView textView, String val) {
        textView.setText(SmileUtils.getSmiledText(DoveboxApp.appContext, val, 0.6f),
                TextView.BufferType.SPANNABLE);
    }

}
