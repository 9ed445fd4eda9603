/*
 * Renders a truth-or-dare question message inside the shared message body container. The
 * constructor inflates the question row once and keeps its three text views. initView fills those
 * views from the AdQuestionMessageBody of the current message. The player's name is shown quoted
 * and colored, with a different color and an extra marker when the player's account id matches the
 * logged-in user.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.im_mqtt.body.AdQuestionMessageBody;
import com.rockerhieu.emojicon.EmojiconTextView;

public class AdventureHolder extends MqMsgBaseHolder {

    private EmojiconTextView mName;

    private TextView mType;

    private TextView mContent;

    public AdventureHolder(View itemView) {
        super(itemView);

        // Inflated with a null parent and then added to mMsgBody, so the row is built once per
        // holder and reused for every message bound to it.
        View adventureQuestionLayout = mLayoutInflater.inflate(R.layout.groupchat_row_received_adventure_question, null);
        mType = (TextView) adventureQuestionLayout.findViewById(R.id.type);
        mName = (EmojiconTextView) adventureQuestionLayout.findViewById(R.id.name);
        mContent = (TextView) adventureQuestionLayout.findViewById(R.id.content);
        mMsgBody.addView(adventureQuestionLayout);
    }

    @Override
    protected void initView() {
        Activity activity = (Activity) mContext;
        AdQuestionMessageBody textLinkMessageBody = (AdQuestionMessageBody) mMsg.getBodyInstance();
        // With no player the views are cleared, so nothing from a previous message stays shown.
        if (textLinkMessageBody.getPlayer() == null) {
            mType.setText("");
            mName.setText("");
            mContent.setText("");
            return;
        }

        // Only types 0 and 1 set a label; any other value leaves mType with whatever text it
        // already had.
        if (textLinkMessageBody.getType() == 0) {
            mType.setText("真心话");
        } else if (textLinkMessageBody.getType() == 1) {
            mType.setText("大冒险");
        }
        if (textLinkMessageBody.getPlayer().name != null) {
            CharSequence Name;
            // A null current user falls through to the other-player branch and its color.
            if (DoveboxApp.getInstance().currentUser != null &&
                    DoveboxApp.getInstance().currentUser.account_id == textLinkMessageBody.getPlayer().account_id) {
                // The marker sits inside the colored range, because the span stops three
                // characters before the end, which always excludes only the three trailing
                // characters.
                Name = new SpannableString("‘" + textLinkMessageBody.getPlayer().name + "（我）’需回答");
                ((SpannableString) Name).setSpan(new ForegroundColorSpan(ActivityCompat.getColor(activity, R.color.bg_header)), 0, Name.length() - 3,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // The span runs from 0 to length minus 3: for a name "Ann" the text is 8
                // characters long, so the span is [0, 5) and colors exactly the quote, name and
                // closing quote.
                Name = new SpannableString("‘" + textLinkMessageBody.getPlayer().name + "’需回答");
                ((SpannableString) Name).setSpan(new ForegroundColorSpan(ActivityCompat.getColor(activity, R.color.common_blue)), 0, Name.length() - 3,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            mName.setText(Name);
        } else {
            // A player with a null name still gets a line, using a fixed placeholder instead of a
            // colored name.
            mName.setText("‘Nobody’需回答");
        }
        mContent.setText(textLinkMessageBody.getQuestion());
    }
}
