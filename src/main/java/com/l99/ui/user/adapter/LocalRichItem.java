/*
 * Renders one row of a spending leaderboard from a BedUser and opens that user's space on tap.
 * Callers run bindViews once after inflation and then bind for each user. bind keeps the user for
 * onClick and sets the ranked flag that both period checks read. The row shows a rank number
 * coloured by position, the level, gender, age, city and VIP badges, and an amount: the money
 * spent or, failing that, the live rank value. Repeated taps are dropped, and a signed-out viewer
 * is sent to login.
 */
package com.l99.ui.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.BedUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.login.Login;
import com.l99.widget.CSTagView;
import com.rockerhieu.emojicon.EmojiconTextView;

public class LocalRichItem extends RelativeLayout implements View.OnClickListener{
    private TextView city;
    private SimpleDraweeView avatar;
    private ImageView certif;
    private EmojiconTextView name;
    private TextView position;
    private TextView charmNum;
    private CSTagView charmRank;
    private CSTagView wealthRank;
    private ImageView experience;
    private CSTagView gender;
    private ImageView vipIcon;
    private BedUser user;
    private TextView l99Coin;
    private TextView coinTitle;
    private CSTagView vipView;
    /**
     * Used for string formatting in bind and for the Activity cast in onClick, so an Activity
     * context is required.
     */
    private Context context;
    private int[] rankColors = {R.color.rank_gold, R.color.rank_silver, R.color.rank_copper};
    /**
     * Set on each bind from live_rank_value > 0. It swaps which period codes mean today and this
     * week.
     */
    private boolean ranked;
    /**
     * Pixel size of the 44 dp avatar, computed on the first bind and reused by this row.
     */
    private int avatarSize;

    public LocalRichItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LocalRichItem(Context context) {
        this(context, null);
    }

    /**
     * Must come before bind, since each field found here is used there without a null check.
     */
    public void bindViews() {
        city = (TextView)findViewById(R.id.city);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        certif = (ImageView) findViewById(R.id.certif);
        vipIcon = (ImageView) findViewById(R.id.vip_icon);
        name = (EmojiconTextView) findViewById(R.id.name);
        charmNum = (TextView) findViewById(R.id.tv_charm_num);
        position = (TextView) findViewById(R.id.tv_position);
        experience = (ImageView) findViewById(R.id.experience);
        gender = (CSTagView) findViewById(R.id.gender);
        l99Coin = (TextView)findViewById(R.id.l99_coin);
        coinTitle = (TextView) findViewById(R.id.l99_coin_title);
        charmRank = (CSTagView)findViewById(R.id.iv_charm_rank);
        wealthRank = (CSTagView)findViewById(R.id.iv_money_rank);
        vipView = (CSTagView)findViewById(R.id.ll_vip);
    }

    public void bind(final BedUser user, int pos, String period) {
        this.user = user;
        ranked = user.live_rank_value > 0;
        if(avatarSize == 0)
            avatarSize = com.l99.image2.CommonUtils.dp2px(DoveboxApp.getInstance(),44.0f);
        ImageLoader.displayResizedServerImage(avatar, user.photo_path, avatarSize, avatarSize);
        CommonUtils.setTextOrDefault(name, user.name, user.getRemark_name());
        CommonUtils.setCertifIcon(user.certif, certif);
        charmRank.setCharmLevel(user.charm_level);
        wealthRank.setWealthLevel(user.wealth_level);
	    // Expects vip_level to be empty or a decimal integer. Zero, negative or empty values hide
	    // the VIP tag.
	    if(!TextUtils.isEmpty(user.vip_level) && Integer.valueOf(user.vip_level) > 0){
		    vipView.setVipLevel(Integer.parseInt(user.vip_level), user.vip_flag,user.vip_type);
		    vipView.setVisibility(VISIBLE);
	    }else{
		    vipView.setVisibility(GONE);
	    }


        // In the today case rows are numbered from pos + 4, otherwise from pos + 1. For example,
        // index 2 becomes rank 3 (copper) normally but 6 (grey) in the today case.
        pos = isTodaySpent(period) ? pos + 4 : pos + 1;
        // Only ranks 1 to 3 index rankColors. Anything else, including 0 or negatives, is grey.
        if(pos > 0 && pos < 4) {
            position.setTextColor(getResources().getColor(rankColors[pos - 1]));
        }else {
            position.setTextColor(getResources().getColor(R.color.rank_grey));
        }

        position.setText("" + pos);
        experience.setBackgroundResource(CommonUtils.getLevelIcon(user.level));
        gender.setGenderAge(user.gender, user.age);
        city.setText(!TextUtils.isEmpty(user.local_name) ? user.local_name : "");
        coinTitle.setText(getPeriodLabel(period));

        // A positive money_spent is truncated to an int and formatted with pay_longcoin, so 12.7
        // shows as 12. Otherwise a ranked user shows live_rank_value and an unranked one shows an
        // empty string.
        l99Coin.setText(user.money_spent>0.0?context.getString(R.string.pay_longcoin,((int) user.money_spent)+""):ranked?user.live_rank_value+"":"");

        //VIP状态显示
        CommonUtils.setVipTextColor(user.vip_flag, name);
        CommonUtils.hideView(vipIcon);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
            return;
        }
        Activity activity = (Activity)context;
        if(DoveboxApp.getInstance().getCurrentUser() == null){
            ActivityNav.startActivity(activity, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
            return;
        }
        // Tracked only after the login check, so taps by signed-out viewers are not counted.
        CommonUtils.trackEventWithParam("其他","fortuneboardP_avatar_click");
        Navigator.openUserSpace(activity, user.account_id);
    }

    private boolean isTodaySpent(String period) {
        // Calls equals on period, so period must not be null. "2" means today when unranked and
        // "0" when ranked.
        return period.equals("2") && !ranked || period.equals("0") && ranked;
    }

    private boolean isThisWeekSpent(String period) {
        return period.equals("0") && !ranked || period.equals("1") && ranked;
    }

    /**
     * Today is tested first, so the week label applies only to codes that are not today's. Any
     * other code, such as "1" unranked, gets the month label.
     */
    private String getPeriodLabel(String period) {
        if(isTodaySpent(period))
            return "今日消费";
        else if(isThisWeekSpent(period))
            return "本周消费";
        else
            return "本月消费";
    }
}
