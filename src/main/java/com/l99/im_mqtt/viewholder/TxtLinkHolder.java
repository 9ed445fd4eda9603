/*
 * Renders a text-link message either as text with inline clickable phrases or as an image card
 * that opens a single link. bindData2UI chooses the form from whether the body has an image and
 * any links: without an image each link's showContent becomes a span, with an image the whole card
 * routes to the first link, and with no links the card is blanked. Every tap goes through
 * SchemeRouter with the holder's context cast to Activity.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.TextLinkMessageBody;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

public class TxtLinkHolder extends MqMsgBaseHolder {

    private View mLinkLayout;
    private SimpleDraweeView mLinkImage;
    private TextView mLinkDesc;

    public TxtLinkHolder(View itemView) {
        super(itemView);
        mLinkLayout = mLayoutInflater.inflate(R.layout.view_privatechat_linkimage, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, while the image width below subtracts 20 dp from the
        // screen width.
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        mLinkLayout.setLayoutParams(layoutParams);
        mLinkImage = (SimpleDraweeView) mLinkLayout.findViewById(R.id.link_image);
        int width = DoveboxApp.screenWidth-CommonUtils.dpToPx(20);
        // Height is width / 16 * 9 in integer steps: a width of 1020 px gives 63 * 9 = 567 px.
        mLinkImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 16 * 9));
        mLinkDesc = (TextView) mLinkLayout.findViewById(R.id.link_desc);
        mMsgBody.addView(mLinkLayout);
        // The long-click listener is attached once here; click listeners are set or cleared on
        // each binding below.
        mLinkLayout.setOnLongClickListener(getLongClickListener());
    }

    @Override
    protected void initView() {
        bindData2UI();
    }

    private void bindData2UI() {
        MessageBody body = mMsg.getBodyInstance();
        if (body == null || !(body instanceof TextLinkMessageBody)) return;
        TextLinkMessageBody linkMessageBody = (TextLinkMessageBody) body;
        String image = linkMessageBody.getImage();
        String msg = linkMessageBody.getMsg();
        final List<TextLinkMessageBody.LinkInfo> links = linkMessageBody.getLinks();
        Spannable spannableString = new SpannableString(msg);
        if (TextUtils.isEmpty(image) && links != null && !links.isEmpty()) {
            mLinkImage.setVisibility(View.GONE);
            // Clears a card click left from an earlier binding in the image form, so taps only
            // reach the spans.
            mLinkLayout.setOnClickListener(null);
            for (TextLinkMessageBody.LinkInfo linkInfo : links) {
                if (linkInfo != null) {
                    String showContent = linkInfo.getShowContent();
                    String linkUrl = linkInfo.getLink();

                    // Only the first occurrence of showContent is linked, and a phrase absent from
                    // msg is skipped; two links with the same phrase land on the same range.
                    if (msg.contains(showContent)) {
                        ClickableSpan clickableSpan = createClickSpan(linkUrl);
                        spannableString.setSpan(clickableSpan, msg.indexOf(showContent), msg.indexOf(showContent) + showContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            mLinkDesc.setText(spannableString, TextView.BufferType.SPANNABLE);
            mLinkDesc.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (!TextUtils.isEmpty(image) && links != null && !links.isEmpty()) {
            mLinkImage.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(mLinkImage, image);
            mLinkDesc.setText(linkMessageBody.getMsg());
            // Only the first link is used, and the message is shown as plain text without spans.
            final String linkUrl = links.get(0).getLink();
            mLinkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeRouter.routeUrl((Activity) mContext, linkUrl);
                }
            });
        } else {
            mLinkImage.setVisibility(View.GONE);
            mLinkLayout.setOnClickListener(null);
            mLinkDesc.setText("");
        }
    }

    private ClickableSpan createClickSpan(final String linkUrl) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) mContext;
                // A finishing activity is skipped, so no route is started from a closing screen.
                if (activity.isFinishing()) return;
                SchemeRouter.routeUrl(activity, linkUrl);
            }
        };
    }
}
