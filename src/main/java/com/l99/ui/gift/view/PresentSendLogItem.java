/*
 * Row view for one sent gift. bindViews must run before bindLog, which shows the recipient's name,
 * the present name with count, its image, the anonymous marker and the time. bindLog also makes a
 * tap on the row's relativeLayout1 area open the recipient's space.
 */
package com.l99.ui.gift.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.gift.voo.PresentLog;

/**
 * 我的礼物送出记录条目
 */
public class PresentSendLogItem extends RelativeLayout {


    private TextView nameView; // 赠送的昵称
    private TextView presentNameView; // 赠送物品名
    private SimpleDraweeView photoView; //礼物照片
    private TextView timeView; //时间
    private ImageView avatarStateView;
    private TextView anonyView; // 匿名标记


    public PresentSendLogItem(Context context) {
        super(context);
    }

    public PresentSendLogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews() {
        nameView = (TextView)findViewById(R.id.from_accountname);
        presentNameView = (TextView)findViewById(R.id.present_name);
        avatarStateView = (ImageView)findViewById(R.id.avatar_state_flag);
        photoView = (SimpleDraweeView)findViewById(R.id.iv_gift);
        anonyView = (TextView)findViewById(R.id.tv_anony);
        timeView = (TextView)findViewById(R.id.tv_overtime);

    }
    /**
     * The listener goes on relativeLayout1, not on a single avatar view. It reads to_account,
     * which the send list's adapter guarantees by skipping rows without a recipient.
     */
    public void bindAvatarClick(final PresentLog log){
        View.OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(com.l99.bedutils.text.CommonUtils.isRepeatTapOne()){return;}
                CommonUtils.trackEvent("givedGiftP_avatar_click");
                if(log!=null) {
                    long accountId = log.to_account.account_id;
                    Navigator.openUserSpace((Activity) getContext(), accountId);
                }
            }
        };findViewById(R.id.relativeLayout1).setOnClickListener(l);
    }
    /**
     * Only the name depends on to_account, and the gift text depends on present. A present "Rose"
     * with count 2 reads "Rosex2". The anonymous marker follows anony_flag, and an empty time
     * blanks the field for recycled rows.
     */
    public void bindLog(final PresentLog log) {
        if (log.to_account != null) {
            CommonUtils.setTextOrDefault(nameView, log.to_account.name, log.to_account.getRemarkName());
            CommonUtils.setVipTextColor(log.to_account.vip_flag, nameView);
        }
        if (log.present != null) {
            presentNameView.setText(log.present.present_name+"x"+String.valueOf(log.count));
            ImageLoader.displayGiftImage(photoView, log.present.present_photoPath);
        }
        anonyView.setVisibility(log.anony_flag ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(log.create_time)) {
            timeView.setText(formatTime(log.create_time));
        } else {
            timeView.setText("");
        }
        bindAvatarClick(log);
    }

    /**
     * Same formatting helper as the received-gift row, so both lists show times alike.
     */
    private String formatTime(String createTime) {
        return com.l99.image2.CommonUtils.formatTimeOrDate(createTime);
    }

}
