/*
 * Shows the links mentioned in one dashboard post. The post arrives as a Dashboard in the intent
 * extra "dash". The screen first fills a small author header: avatar with certification and
 * pendant, name coloured by VIP state, gender tag, official badge, and optional time and place.
 * Then it adds one ViewItemDashAdvert row per advert to a vertical content layout. initData reads
 * the view fields that initView looks up, so initView has to run before it.
 */
package com.l99.dashboard.adapter;

import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.DisplayUtils;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;

/**
 * Screen built on CSBaseAct's hooks: header setup, layout id, view lookup, listeners (none here)
 * and data binding.
 */
public class AllAdvertInDashActivity extends CSBaseAct {
    private AvatarDressView avatarView;
    private EmojiconTextView userNameView;
    private CSTagView genderView;
    private ImageView experienceView;
    private TextView placeView;
    private TextView timeView;
    private TextView titleView;
    private LinearLayout contentLayout;

    @Override

    protected void initHeader(HeaderBackTopView headerView) {
        headerView.setBackVisible(true);
        headerView.setTitle("文中提到的链接");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_advert_in_dash;
    }

    @Override
    protected void initView() {
        // The time view's id is taken from com.l99.R, while every other id comes from
        // com.l99.bedchat.R.
        contentLayout = (LinearLayout) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title_view);
        avatarView = (AvatarDressView) findViewById(R.id.avatarView);
        placeView = (TextView) findViewById(R.id.place);
        timeView = (TextView) findViewById(com.l99.R.id.time);
        userNameView = (EmojiconTextView) findViewById(R.id.content_user_name);
        genderView = (CSTagView) findViewById(R.id.gender);
        experienceView = (ImageView) findViewById(R.id.experience);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // If the extra is missing or is not a Dashboard, nothing is bound and the views keep their
        // layout defaults.
        Serializable dash = getIntent().getSerializableExtra("dash");
        if (dash != null && dash instanceof Dashboard) {
            final Dashboard dashboard = (Dashboard) dash;
            bindDashboard(dashboard);
            titleView.setText(dashboard.dashboard_title);
            // Expects dashboard.adverts to be non-null. An empty list adds no rows.
            for (Dashboard.AdvertsBean b : dashboard.adverts) {
                ViewItemDashAdvert view = new ViewItemDashAdvert(this);
                contentLayout.addView(view);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int m = DisplayUtils.dpToPx(12f);
                // Left, top and right margins are 12dp and the bottom margin is 0, so rows are
                // spaced only by each row's top margin.
                lp.setMargins(m, m, m, 0);
                view.setLayoutParams(lp);
                view.bindAdvert(b);
            }
        }
    }

    /**
     * Expects dashboard.account to be non-null, since its fields are read straight away.
     */
    private void bindDashboard(Dashboard dashboard) {
        final NYXUser account = dashboard.account;
        CommonUtils.setOfficialFlag(experienceView,account.account_id);
        genderView.setGender(account.gender);

        // A vip_flag other than 0 or 1 leaves the name colour as it was.
        if (account.vip_flag == 0) {
            userNameView.setTextColor(resolveColor(R.color.text_color_deep));
        } else if (account.vip_flag == 1) {
            userNameView.setTextColor(resolveColor(R.color.vip_name_color));
        }
        userNameView.setText(account.name);

        // Hidden rather than left empty when the post has no time, and the same applies to the
        // place below.
        if (!TextUtils.isEmpty(dashboard.dashboard_time)) {
            timeView.setText(com.l99.image2.CommonUtils.formatTimeOrDate(dashboard.dashboard_time));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dashboard.local_name)) {
            // Two trailing spaces are added after the place name.
            placeView.setText(dashboard.local_name + "  ");
            placeView.setVisibility(View.VISIBLE);
        } else {
            placeView.setVisibility(View.GONE);
        }


        // The avatar is loaded at 36dp; the certification level and pendant image are chained onto
        // the same view.
        avatarView.loadAvatarWithSize(account.photo_path, DisplayUtils.dpToPx(36f)).setCertifLevel(account.getCertif()).loadPendantPic(account.getPendantPath());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开用户中心
                SchemeRouter.openUserSpace(AllAdvertInDashActivity.this, account.account_id, false);
            }
        });
    }

    /**
     * Colours are resolved against the application context, not this activity.
     */
    private int resolveColor(int resId) {
        return ActivityCompat.getColor(DoveboxApp.appContext, resId);
    }
}
