/*
 * Shows a three-page friends screen whose tabs (mutual likes, my favorites, likes me) map to pager
 * pages 0, 1 and 2 of FragViewPagerAdapter. The intent's "type" extra picks the starting tab and
 * the mode: type 2 hides the tab bar and top divider, turns friends mode off and changes the
 * header title; type 1 opens my favorites; type 4 opens likes me; any other value opens the mutual
 * tab. Each select method recolors the tab labels, moves the pager and, for the two badged tabs,
 * clears that tab's count badge.
 */
package com.l99.ui.newmessage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.ui.newmessage.adapter.FragViewPagerAdapter;
import com.l99.widget.HeaderBackTopView;

/**
 * 喜欢
 */
public class CSRecommendFavoriteAct extends BaseAct implements View.OnClickListener {

    private ViewPager viewPager;
    private boolean isFriendsMode;
    private int type;
    private TextView myFavoriteText;
    private FragViewPagerAdapter adapter;
    private View likeMeLayout;
    private TextView likeMeText;
    private TextView likeEachOtherText;
    private View likeEachOtherLayout;
    private Context context;
    private TextView likeMeCount;
    private TextView likeEachOtherCount;
    private View tabs;

    @Override
    protected View getContainerView() {
        // type must be read before bindViews, because the adapter built there takes isFriendsMode,
        // which is derived from type. With no extras type stays 0, so friends mode is on and the
        // mutual tab opens; with extras lacking the key it becomes 3, with the same result.
        context = this;
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_favorite, null);
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            type = intent.getExtras().getInt("type", 3);
        }
        isFriendsMode = type != 2 ? true : false;
        bindViews(view);
        tabs.setVisibility(type == 2 ? View.GONE : View.VISIBLE);

        if (type == 1) {
            selectMyFavoriteTab();
        } else if (type == 2) {
            selectLikeMeTab();
        } else if (type == 4) {
            selectLikeMeTab();
        } else {
            selectMutualTab();
        }
        return view;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setTitle(getString(type == 2 ? R.string.new_focused : R.string.friends));
    }

    private void bindViews(View parent) {
        tabs = parent.findViewById(R.id.tabs);
        likeMeLayout = parent.findViewById(R.id.rl_like_me);
        likeMeText = (TextView) parent.findViewById(R.id.tv_like_me);
        likeMeCount = (TextView) parent.findViewById(R.id.like_me_num);
        likeEachOtherLayout = parent.findViewById(R.id.rl_like_each_other);
        likeEachOtherText = (TextView) parent.findViewById(R.id.tv_like_each_other);
        likeEachOtherCount = (TextView) parent.findViewById(R.id.like_each_other_num);
        myFavoriteText = (TextView) parent.findViewById(R.id.tv_my_favorite);
        View topDivider = parent.findViewById(R.id.top_divider);
        viewPager = (ViewPager) parent.findViewById(R.id.recommend_favorite_viewpager);
        // With three pages, a limit of two keeps every page alive, so switching tabs never
        // destroys and re-creates a page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setHorizontalScrollBarEnabled(false);
        viewPager.setHorizontalFadingEdgeEnabled(false);
        // The adapter is made only once, so the friends-mode flag it receives is fixed at that
        // point.
        if (null == adapter) {
            adapter = new FragViewPagerAdapter(mFragmentManager, isFriendsMode);
        }
        if (!isFriendsMode) topDivider.setVisibility(View.GONE);
        viewPager.setAdapter(adapter);
        setClickListeners();
    }

    private void setClickListeners() {
        likeMeLayout.setOnClickListener(CSRecommendFavoriteAct.this);
        myFavoriteText.setOnClickListener(CSRecommendFavoriteAct.this);
        likeEachOtherLayout.setOnClickListener(CSRecommendFavoriteAct.this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the three tabs return before tracking, so only tab choices
        // are recorded, each with the tab's label as the parameter.
        String param = "";
        switch (v.getId()) {
            case R.id.rl_like_me:
                selectLikeMeTab();
                param = "喜欢我的";
                break;
            case R.id.rl_like_each_other:
                selectMutualTab();
                param = "互相喜欢的";
                break;
            case R.id.tv_my_favorite:
                selectMyFavoriteTab();
                param = "我喜欢的";
                break;
            default:
                return;
        }
        CommonUtils.trackEventWithParam(param, "friendsP_tabs_choose");

    }

    protected void selectMyFavoriteTab() {
        setTabColors(1);
        viewPager.setCurrentItem(1);
    }

    protected void selectMutualTab() {
        setTabColors(0);
        viewPager.setCurrentItem(0);
        // Opening the mutual tab clears its badge; passing 0 hides a visible badge through
        // setBadgeCount.
        if (likeEachOtherCount.getVisibility() == View.VISIBLE) {
            setLikeEachOtherCount(0);
        }
    }

    protected void selectLikeMeTab() {
        setTabColors(2);
        viewPager.setCurrentItem(2);
        if (likeMeCount.getVisibility() == View.VISIBLE) {
            setLikeMeCount(0);
        }
    }

    /**
     * The argument uses the same numbering as the pager pages: the chosen tab's label gets
     * bg_header color and the other two get text_gray_color. Values other than 0, 1 and 2 change
     * nothing.
     */
    private void setTabColors(int type) {
        switch (type) {
            case 0:
                likeEachOtherText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
                likeMeText.setTextColor(ActivityCompat.getColor(this, R.color.text_gray_color));
                myFavoriteText.setTextColor(ActivityCompat.getColor(this, R.color.text_gray_color));
                break;
            case 1:
                likeEachOtherText.setTextColor(ActivityCompat.getColor(this, R.color.text_gray_color));
                myFavoriteText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
                likeMeText.setTextColor(ActivityCompat.getColor(this, R.color.text_gray_color));
                break;
            case 2:
                myFavoriteText.setTextColor(ActivityCompat.getColor(this, R.color.text_gray_color));
                likeEachOtherText.setTextColor(ActivityCompat.getColor(this, R.color.text_gray_color));
                likeMeText.setTextColor(ActivityCompat.getColor(this, R.color.bg_header));
                break;
        }
    }


    /**
     * A positive count is shown as text, e.g. 5 shows "5" and makes the badge visible. Zero or a
     * negative count hides a visible badge and clears its text, and leaves a badge that is already
     * hidden untouched.
     */
    protected void setBadgeCount(TextView tv, int count) {
        if (count <= 0 && tv.getVisibility() == View.VISIBLE) {
            tv.setText("");
            tv.setVisibility(View.GONE);
        } else if (count <= 0) {
            return;
        } else {
            tv.setText(count + "");
            tv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Public entry point for updating the likes-me badge from outside this class; it follows the
     * setBadgeCount rules.
     */
    public void setLikeMeCount(int count) {
        setBadgeCount(likeMeCount, count);
    }

    public void setLikeEachOtherCount(int count) {
        setBadgeCount(likeEachOtherCount, count);
    }
}
