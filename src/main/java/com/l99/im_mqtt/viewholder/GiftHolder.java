/*
 * Renders a gift chat message inside the shared message body container. The constructor inflates
 * the gift layout once and attaches it, and initView, run on each bind, applies sender or receiver
 * alignment and text styling before bindData2UI fills the content. bindData2UI reads the Present
 * from the message's GiftMessageBody and gives the grid an adapter that repeats the gift once per
 * copy; a tap opens the present list. It also works out a points line that is shown only to
 * receivers. A shared preference and a per-message flag together make a one-time cash-out tip
 * appear on the first successfully received points gift.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.im_mqtt.body.GiftMessageBody;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.utils.SmileUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.gift.activity.MyPresentListActivity;
import com.l99.widget.TagsGridView;
import com.l99.widget.ClickableTextSpan;

/**
 * Description : 礼物消息 Viewholder
 */

public class GiftHolder extends MqMsgBaseHolder {

    private TagsGridView mGridView; //礼物
    private TextView mDesc;   //类似这句话：亲爱的，我太喜欢你了，送你1份礼物表达我的爱意.
    private TextView mPointTv;  //收到的礼物积分tip
    /**
     * Container of the points tip; every use checks it for null, so the layout may omit it.
     */
    private View mPointLayout;

    /**
     * Created once in the constructor and reused on every rebind; only its contents change.
     */
    private final LinearLayout mBodyLayout;  //礼物消息总容器
    

    public GiftHolder(View itemView) {
        super(itemView);

        // Inflated with attachToRoot false so that mMsgBody supplies the layout params, then
        // attached explicitly below.
        mBodyLayout= (LinearLayout) mLayoutInflater.inflate(R.layout.item_chatmsg_gift,mMsgBody,false);
        mDesc = (TextView) mBodyLayout.findViewById(R.id.desc);
        mGridView = (TagsGridView) mBodyLayout.findViewById(R.id.gridView);
        mPointLayout= mBodyLayout.findViewById(R.id.ll_integral);
        mPointTv = (TextView) mBodyLayout.findViewById(R.id.tv_integral);
        mMsgBody.addView(mBodyLayout);
    }

    @Override
    protected void initView() {
        // Senders align right and receivers left, for both the whole block and the grid cells.
        mBodyLayout.setGravity(mIsSender ? Gravity.RIGHT : Gravity.LEFT);
        mGridView.setGravity(mIsSender ? Gravity.RIGHT : Gravity.LEFT);
        // Returning false lets the grid itself handle every touch, including item clicks.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        setTextViewConfig(mDesc);

        // Must run after the styling above, because bindData2UI may later overwrite the
        // description text but not its style.
        bindData2UI();
    }


    private void bindData2UI() {
        MessageBody body = mMsg.getBodyInstance();
        // Returns before any grid or points view is touched when the body is missing or of another
        // type.
        if (body == null || !(body instanceof GiftMessageBody)) return;

        GiftMessageBody giftBody = (GiftMessageBody) body;

        final Present present = giftBody.getPresent();

        // Resets the description to its default before the null check, so a recycled row never
        // keeps a previous recipient name; setChatUserName can later add the name.
        setGiftTxt("");
        if (present == null) return;
        final int present_no = present.getPresent_no();
        mGridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // A sender always gets at least three cells, e.g. present_no 1 gives 3 cells, and
                // blank placeholders fill the extra slots.
                if (mIsSender && present_no < 3) {
                    return 3;
                }
                return present_no;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View gridView;
                ViewHolderGift viewHolder;
                // Standard view recycling: a new cell stores its views in a tag, and a reused one
                // reads them back.
                if (convertView == null) {

                    viewHolder = new ViewHolderGift();

                    gridView = LayoutInflater.from(mContext).inflate(
                            R.layout.row_received_message_item, parent, false);

                    viewHolder.imageIv = (SimpleDraweeView) gridView.findViewById(R.id.iv_gift_image);
                    viewHolder.nameTv = (TextView) gridView.findViewById(R.id.ll_gift_name);

                    gridView.setTag(viewHolder);
                } else {
                    gridView = convertView;
                    viewHolder = (ViewHolderGift) gridView.getTag();
                }
                // Set on every cell, placeholders included, so empty slots still show a grey box.
                viewHolder.imageIv.setBackgroundResource(R.color.f2f2f2);
                // Placeholders come first: with present_no 1, falseCount is 2, so positions 0 and
                // 1 are blank and position 2 shows the gift.
                if (present_no < 3 && mIsSender) {
                    int falseCount = 3 - present_no;
                    if (falseCount >= position + 1) {
                        // Clears the image and name so that a recycled cell does not show an
                        // earlier gift in a placeholder slot.
                        viewHolder.imageIv.setImageURI("");
                        viewHolder.nameTv.setText("");
                        return gridView;
                    }
                }
                ImageLoader.displayGiftImage(viewHolder.imageIv, present.getPresent_photoPath());
                viewHolder.nameTv.setText(present.getPresent_name());
                return gridView;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // accountId is added only when a user is logged in; otherwise the bundle carries
                // just the gender flag.
                if (DoveboxApp.getInstance().currentUser != null) {
                    bundle.putLong("accountId", DoveboxApp.getInstance().currentUser.account_id);
                }
                bundle.putInt("gender", mIsSender ? 1 : 0);   //true是送，false是接受

                // Requires mContext to be an Activity, since it is cast for navigation.
                ActivityNav.startActivity((Activity) mContext, MyPresentListActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });

        String desc = "";

        //需要展示第一次收到礼物可以提现的tips
        boolean needShow= SpHelper.getBoolean("chat_first_receive_gift_tip",true);
        // One-shot tip: the first successful received message bound clears the preference. The flag stays
        // on that message object, so later rebinds of it still show the tip.
        if(needShow && !mIsSender && mMsg.getStatus() == ChatMsgExt.Status.SUCCESS){//收到礼物的情况才考虑提示
            mMsg.setNeedTixianTip=true;
            SpHelper.putBoolean("chat_first_receive_gift_tip",false);
            SpHelper.commit();
        }

        
        // Stays 0 for gifts without points, which hides the points layout below.
        int pointAll=0;
        if (present.points > 0) {   //积分商品处理
             // Total points for the whole message, e.g. 10 points times 3 copies gives 30.
             pointAll = present.points * present_no;
            // The long resource text is used only when this message carries the tip flag;
            // otherwise a short "积分+N" label is used.
            if (mMsg.setNeedTixianTip) {
                desc = mContext.getString(R.string.desc_earn_integral, pointAll + "");
            } else {
                desc = "积分+" + pointAll;
            }
        }

        if(mPointLayout!=null && pointAll>0 && !mIsSender){//只有收到积分礼物的才考虑显示
            mPointLayout.setVisibility(View.VISIBLE);
            SpannableString pointSpanTxt = new SpannableString(desc);
            // The colored range starts one character before the number, e.g. "积分+30" gives indexOf
            // 3, start 2, end 2+2+1=5, coloring "+30".
            int pointSt = desc.indexOf(pointAll + "")-1;
            int pointEnd = pointSt+(pointAll + "").length()+1;
            // Opaque red color in ARGB form.
            pointSpanTxt.setSpan(new ForegroundColorSpan(0xffff5353), pointSt, pointEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if(mMsg.setNeedTixianTip){
                // In tip mode, SpanHelper receives the colored text and a click span for the word
                // 提现 that opens the point shop through SchemeRouter.
                SpanHelper.setLinkSpan(mPointTv,"提现",pointSpanTxt,new ClickableTextSpan(R.color.common_blue, new ClickableTextSpan.ClickCallback() {
                    @Override
                    public void onClick() {
                        SchemeRouter.openPointShop((Activity) mContext);
                    }
                }));
            }else{
                mPointTv.setText(pointSpanTxt, TextView.BufferType.SPANNABLE);
            }
        }else{
            if(mPointLayout!=null){
               mPointLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * The argument is shown only on the sender side; receivers always get the fixed affectionate
     * sentence.
     */
    private void setGiftTxt(String sendGiftToUser) {
        Spannable span;
        if (mIsSender) {
            span = SmileUtils.getSmiledText(mContext, "您送了一份礼物给" + sendGiftToUser);
        } else {
            span = SmileUtils.getSmiledText(mContext, "亲爱的，我太喜欢你了，送你1份礼物表达我的爱意.");
        }
        // The text goes through SmileUtils so that emoticon codes become images.
        mDesc.setText(span, TextView.BufferType.SPANNABLE);
    }


    /**
     * 设置textview样式
     */
    private void setTextViewConfig(TextView textview) {
        // 8 dp is converted to pixels so the padding is the same on every screen density.
        int padding = com.l99.bedutils.text.CommonUtils.dpToPx(8.0F);

        String colorStr;
        if (mIsSender) {
            textview.setBackgroundResource(R.drawable.shape_bg_maincolor_corner4);
            colorStr = "#ffffff";
        } else {
            textview.setBackgroundResource(R.drawable.shape_bg_border_round_dcdcdc_4);
            colorStr = "#333333";
        }
        textview.setTextColor(Color.parseColor(colorStr));

        textview.setPadding(padding, padding, padding, padding);
    }


    /**
     * Called by the list owner to put the recipient's name into the sender's description.
     */
    public void setChatUserName(String username) {
        setGiftTxt(username);
    }

    /**
     * Holds a grid cell's views in its tag so recycled cells skip findViewById.
     */
    public class ViewHolderGift {
        SimpleDraweeView imageIv;
        TextView nameTv;
    }
}
