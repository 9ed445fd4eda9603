/*
 * Row view for one received gift, bound by the receive list's adapter, which calls bindViews,
 * setNotMySelf, setPosition and bindLog in that order. notMySelf has to be set before bindLog
 * because it decides whether an anonymous sender is masked and whether the give-back button shows.
 * bindLog fills the sender area through setPresentLogData and also sets the gift text, image,
 * point total and time.
 */
package com.l99.ui.gift.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.text.SpanHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.gift.voo.PresentLog;
import com.l99.widget.AvatarDressView;

public class PresentLogItem extends RelativeLayout {

    private AvatarDressView avatarView;

    private TextView nameView; //发送人昵称
    private TextView anonyView; //匿名标记
    private TextView presentNameView; // 赠送物品名
    private SimpleDraweeView photoView; //礼物照片
    private TextView timeView; //时间
    private TextView giveBackView; //送回去

    /**
     * Shows the total points for the gift, count times unit points.
     */
    private TextView pointView;

    /**
     * Container for pointView, hidden when the present has no points.
     */
    private View pointLayout;



    private Context context;
    private boolean notMySelf = false;
    private PresentLog log;

    private int position = -1;

    public PresentLogItem(Context context) {
        super(context);
        this.context = context;
    }

    public PresentLogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private final static String[] thankMessages   = {"1.谢谢你我的朋友，愿你每天好心情。", "2.谢谢你我的朋友，愿你天天开心。", "3.收到你的礼物我很开心，愿我们成为无话不谈的好朋友。"};

    /**
     * Must run before bindLog, which uses these fields directly.
     */
    public void bindViews() {
        avatarView = (AvatarDressView) findViewById(R.id.avatarView);
        nameView = (TextView) findViewById(R.id.from_accountname);
        presentNameView = (TextView) findViewById(R.id.present_name);
        anonyView = (TextView) findViewById(R.id.tv_anony);
        photoView = (SimpleDraweeView) findViewById(R.id.iv_gift);
        timeView = (TextView) findViewById(R.id.tv_overtime);
        giveBackView = (TextView) findViewById(R.id.tv_send_gift);
        pointView = (TextView)findViewById(R.id.point);
        pointLayout = findViewById(R.id.ll_point);
    }

    /**
     * Opens the sender's space and reads from_account, so it needs a sender. bindLog installs it
     * first and clears it again in the masked anonymous case, so a placeholder avatar opens
     * nothing.
     */
    public void bindAvatarClick(final PresentLog log){
        View.OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(com.l99.bedutils.text.CommonUtils.isRepeatTapOne()){return;}
                CommonUtils.trackEvent("receivedGiftsP_avatar_click");
                if(log!=null) {
                    long accountId = log.from_account.account_id;
                    Navigator.openUserSpace((Activity) getContext(), accountId);
                }
            }
        };
        avatarView.setOnClickListener(l);
    }

    /**
     * log must be non-null. There are four sender cases: anonymous on another's list or without a
     * sender shows a placeholder; anonymous on the own list with a sender shows the real sender;
     * non-anonymous with a sender shows the real sender; non-anonymous without a sender leaves the
     * sender views as they were.
     */
    public void bindLog(PresentLog log) {
        this.log = log ;
        bindAvatarClick(log);
        if(log.anony_flag) { //是匿名消息
            anonyView.setVisibility(View.VISIBLE);

            if (notMySelf || log.from_account == null) {
                // 看他人的列表，或没有发送人信息
                giveBackView.setVisibility(View.INVISIBLE); // 匿名状态,ta人
                avatarView.loadAvatar("res:///" + R.drawable.ic_anony_user).loadPendantPic(null).setCertifLevel(0);
                avatarView.setOnClickListener(null);
                nameView.setText("匿名土豪");
                nameView.setTextColor(Color.parseColor(getResources().getString(R.string.message_normal_color)));
            } else {
                //1.我自己看匿名消息
                setPresentLogData(log);
            }
        }else{
            anonyView.setVisibility(View.GONE);
        }

        if(log.anony_flag == false &&  log.from_account != null) { //不是匿名消息
            setPresentLogData(log);
        }

        if (log.present != null) {
            // Only the part after the "gave" prefix is colored, e.g. present "Rose" with count 3
            // colors "Rosex3".
            String str = "赠送了  " + log.present.present_name + "x" + log.count;
            SpannableString spannableString = new SpannableString(str);
            int color1 = ActivityCompat.getColor(context,R.color.bg_header);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(color1);
            int start = "赠送了  ".length();
            int end = str.length();
            spannableString.setSpan(colorSpan1,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            presentNameView.setText(spannableString);
            ImageLoader.displayGiftImage(photoView, log.present.present_photoPath);
            // Points are multiplied by the count, e.g. 5 points times 3 gifts shows 15. Zero or
            // negative points hide the whole point area.
            if(log.present.points > 0) {
                Spannable numberSpannable = SpanHelper.numberSpannable(log.present.points * log.count);
                pointView.setText(numberSpannable,TextView.BufferType.SPANNABLE);
                pointLayout.setVisibility(View.VISIBLE);
            }
            else {
                pointLayout.setVisibility(View.GONE);
            }
        }

        // An empty creation time blanks the field so a recycled row shows no stale time.
        if (!TextUtils.isEmpty(log.create_time)) {
            timeView.setText(formatTime(log.create_time));
        } else {
            timeView.setText("");
        }
    }

    /**
     * Needs a non-null from_account. It loads the 36dp avatar with pendant and certification, sets
     * the name with the remark-name fallback and VIP color, and shows give-back only on the user's
     * own list. The give-back click records tracking events and opens the gift screen with the
     * sender's details; it casts the stored context to Activity.
     */
    private void setPresentLogData(final PresentLog log){
        avatarView.loadAvatarWithSize(log.from_account.photo_path, com.l99.bedutils.text.CommonUtils.dpToPx(36.0F)).loadPendantPic(log.from_account.getPendantPath()).setCertifLevel(log.from_account.getCertif());
        CommonUtils.setTextOrDefault(nameView,log.from_account.name,log.from_account.getRemarkName());
        CommonUtils.setVipTextColor(log.from_account.vip_flag, nameView);
        giveBackView.setVisibility(notMySelf  ? View.INVISIBLE : View.VISIBLE);
        giveBackView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(com.l99.bedutils.text.CommonUtils.isRepeatTapThree())return ;
                if(DoveboxApp.getInstance().getCurrentUser()!= null) {
                    CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, "myPageGiftP_giveBack_click");
                }
                CommonUtils.trackEvent("receivedGiftsP_giveBack_click");
                long accountId = log.from_account.account_id;
                long longNo = log.from_account.long_no;
                String photoPath = log.from_account.photo_path;
                String name = log.from_account.name;
                int vipFlag = log.from_account.vip_flag;
                int vipType = log.from_account.vip_type;

                Navigator.openGiftAccost((Activity) context, accountId, longNo, photoPath, name, vipFlag, vipType, true);

            }
        });

    }

    public void setNotMySelf(boolean notMySelf) {
        this.notMySelf = notMySelf;
    }

    private String formatTime(String createTime) {
        return com.l99.image2.CommonUtils.formatTimeOrDate(createTime);
    }
}
