/*
 * Renders a system notice as text, with no avatars and no timestamp. For a text-link body, each
 * link's showContent inside the message becomes a blue clickable span that routes its link through
 * SchemeRouter; when there are no links the plain message is shown.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.TextLinkMessageBody;
import com.l99.widget.ClickableTextSpan;

import java.util.List;

public class SysMsgHolder extends MqMsgBaseHolder {

    private final String WITHDRAW_CASH = "提现";
    private final String REPORT = "举报";
    private final TextView mTvMsg;

    public SysMsgHolder(View itemView) {
        super(itemView);

        View view = mLayoutInflater.inflate(R.layout.sys_msg_layout, mMsgBody, false);
        mMsgBody.addView(view);
        mTvMsg = (TextView) findView(R.id.tv_msg);
    }

    @Override
    protected void initView() {

        MessageBody body = mMsg.getBodyInstance();
        // Set inside the loop, so it is true exactly when the link list is non-empty and the
        // spannable text was applied.
        boolean isSetSpanable = false;

        if (body instanceof TextLinkMessageBody) {

            TextLinkMessageBody txtBody = (TextLinkMessageBody) body;
            List<TextLinkMessageBody.LinkInfo> textLinks = txtBody.getLinks();
            String msg = txtBody.getMsg();
            SpannableString info = new SpannableString(msg);
            if (textLinks != null && !textLinks.isEmpty()) {
                for (TextLinkMessageBody.LinkInfo textLink : textLinks) {
                    String showContent = textLink.getShowContent();
                    String link = textLink.getLink();
                    textSkip(showContent, link, info);
                    isSetSpanable = true;
                }

                mTvMsg.setText(info, TextView.BufferType.SPANNABLE);
            }

            // A null or empty link list falls back to the plain message.
            if (!isSetSpanable) {
                mTvMsg.setText(msg);
            }
        }


        // System rows have no sender, so both avatars are made invisible; setTimestamp then runs
        // and, as overridden below, only hides the time.
        invisible(mIvHeadLeft);
        invisible(mIvHeadRight);

        setTimestamp();

    }

    @Override
    protected void setTimestamp() {
        hideTime();
    }

    /**
     * 设置可点击跳转的字符
     */
    private void textSkip(final String showContent, final String url, Spannable info) {
        // A colour resource id, not a colour value, is what ClickableTextSpan receives.
        int color = R.color.common_blue;
        SpanHelper.applyLinkSpan(showContent, info, new ClickableTextSpan(color, true, new ClickableTextSpan.ClickCallback() {
            @Override
            public void onClick() {
                // The context is checked at tap time and cast to Activity, which
                // SchemeRouter.routeUrl takes.
                if (mContext != null) {
                    SchemeRouter.routeUrl((Activity) mContext, url);
                }
            }
        }));

        // Without LinkMovementMethod the TextView does not pass taps on to its clickable spans.
        mTvMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
