/*
 * Renders one row of a charm leaderboard from a BedUser and opens that user's space when tapped.
 * After inflation a caller must run bindViews to cache the child views, then call bind for each
 * user. bind stores the user for onClick and sets the ranked flag that both period checks read.
 * The displayed rank is the zero-based list index shifted by one, or by four in the today case,
 * and it is coloured gold, silver or copper for ranks 1 to 3 and grey beyond. Repeated taps are
 * ignored, and a signed-out viewer is sent to the login screen instead.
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

public class CharmItem extends RelativeLayout implements View.OnClickListener{
    private TextView city;
    private SimpleDraweeView avatar;
    private ImageView certif;
    private TextView position;
    private TextView name;
    private TextView charmNum;
    private CSTagView charmRank;
    private CSTagView wealthRank;
    private ImageView experience;
    private CSTagView gender;
    private ImageView vipIcon;
    private BedUser user;
    private CSTagView vipView;
    private TextView charmTitle;
    /**
     * Kept from construction because onClick casts it to Activity, so the row must be built with
     * an Activity context.
     */
    private final Context context;
    /**
     * Indexed by rank minus one, so only ranks 1 to 3 may read it.
     */
    private final int[] rankColors = {R.color.rank_gold, R.color.rank_silver, R.color.rank_copper};
    /**
     * True when the user has a positive live_rank_value. It changes which period codes mean today
     * and this week, and which number is shown.
     */
    private boolean ranked;
    /**
     * Zero until the first bind, then the 44 dp avatar size in pixels, computed once per row and
     * reused.
     */
    private int avatarSize;

    public CharmItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CharmItem(Context context) {
        this(context, null);
    }

    /**
     * Must run before bind, because every field it fills is dereferenced there.
     */
    public void bindViews() {
        city = (TextView)findViewById(R.id.city);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        vipIcon = (ImageView) findViewById(R.id.vip_icon);
        name = (TextView) findViewById(R.id.name);
        certif = (ImageView) findViewById(R.id.certif);
        charmNum = (TextView) findViewById(R.id.tv_charm_num);
        position = (TextView) findViewById(R.id.tv_position);
        experience = (ImageView) findViewById(R.id.experience);
        gender = (CSTagView) findViewById(R.id.gender);
        charmTitle = (TextView) findViewById(R.id.tv_charm_title);
        charmRank = (CSTagView)findViewById(R.id.iv_charm_rank);
        wealthRank = (CSTagView)findViewById(R.id.iv_money_rank);
        vipView = (CSTagView)findViewById(R.id.ll_vip);
    }

    public void bind(final BedUser user, int pos, final String period) {
        this.user = user;
        ranked = user.live_rank_value > 0;
        if(avatarSize == 0)
            avatarSize = com.l99.image2.CommonUtils.dp2px(DoveboxApp.getInstance(),44.0f);
        ImageLoader.displayResizedServerImage(avatar, user.photo_path, avatarSize, avatarSize);
        CommonUtils.setTextOrDefault(name, user.name, user.getRemark_name());
        CommonUtils.setCertifIcon(user.certif, certif);
        charmRank.setCharmLevel(user.charm_level);
        wealthRank.setWealthLevel(user.wealth_level);
	    // vip_level must be empty or a decimal integer string. Empty, zero or negative levels hide
	    // the VIP tag.
	    if(!TextUtils.isEmpty(user.vip_level) && Integer.valueOf(user.vip_level) > 0){
		    vipView.setVipLevel(Integer.parseInt(user.vip_level), user.vip_flag,user.vip_type);
		    vipView.setVisibility(VISIBLE);
	    }else{
		    vipView.setVisibility(GONE);
	    }
        charmTitle.setText(getPeriodLabel(period));
        // Worked example: index 0 with period "1" and not ranked gives rank 1 in gold. The same
        // index with period "2" and not ranked gives 4, which is grey, so for non-negative indexes
        // the today case never gets a medal colour.
        pos = isTodayNew(period)? pos + 4 : pos + 1;
        if(pos > 0 && pos < 4) {
            setRankColor(position, rankColors[pos - 1]);
        }else {
            setRankColor(position, R.color.rank_grey);
        }

        position.setText(pos+"");
        // Ranked users show their live rank value; others show their charm increase.
        charmNum.setText(String.valueOf(ranked ? user.live_rank_value : user.charm_inc));
        experience.setBackgroundResource(CommonUtils.getLevelIcon(user.level));
	    gender.setGenderAge(user.gender, user.age);

        city.setText(!TextUtils.isEmpty(user.local_name) ? user.local_name : "");
        //VIP状态显示
        CommonUtils.setVipTextColor(user.vip_flag, name);
        CommonUtils.hideView(vipIcon);

        // 用户详情
        setOnClickListener(this);
    }

    private boolean isTodayNew(String period) {
        // period must be non-null, since equals is called on it. The code for today is "2" for
        // unranked users and "0" for ranked ones.
        return period.equals("2") && !ranked || period.equals("0") && ranked;
    }

    private boolean isThisWeekNew(String period) {
        return period.equals("0") && !ranked || period.equals("1") && ranked;
    }

    private void setRankColor(TextView pos, int colorInt) {
        pos.setTextColor(getResources().getColor(colorInt));
    }

    @Override
    public void onClick(View view){
        // Drops rapid repeat taps before any navigation or tracking.
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
            return;
        }
        Activity activity = (Activity)context;
        // With no signed-in user the login screen opens and the profile is not opened.
        if(DoveboxApp.getInstance().getCurrentUser() == null){
            ActivityNav.startActivity(activity, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
            return;
        }
        CommonUtils.trackEventWithParam("其他","charmboardP_avatar_click");
        Navigator.openUserSpace(activity, user.account_id);
    }

    /**
     * Today is tested before this week, and any code matching neither, such as "1" unranked or "2"
     * ranked, falls through to the month label.
     */
    private String getPeriodLabel(String period) {
        if(isTodayNew(period))
            return "今日新增";
        else if(isThisWeekNew(period))
            return "本周新增";
        else
            return "本月新增";
    }
}
