/*
 * Visitor page for users without VIP. It shows a greeting, the total and new visitor counts from
 * fetchSpaceHitCount, a link to edit the profile and a become-VIP button. getContainerView builds
 * the views and starts the count request, and a successful response fills in the counts. onResume
 * checks VIP status each time; a VIP user is sent to AccessListAct with the new-visitor count from
 * the launching intent, and this page finishes.
 */
package com.l99.ui.personal;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ui.login.Login;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;
import com.l99.widget.HeaderBackTopView;
import com.rockerhieu.emojicon.EmojiconTextView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 非vip用户的访客页面
 */
@SuppressLint("ValidFragment")
public class CommonAccessListAct extends BaseAct implements View.OnClickListener {
    private TextView morePersonsText;
    private TextView personsNumText;
    private TextView allHaveText;
    private TextView toBeVipText;
    private TextView haveLookedText;
    private ImageView avatarImage;
    private ImageView errorImage;
    private EmojiconTextView nameText;
    /**
     * Set only in onResume from the launching intent's extras (default 0), and then forwarded to
     * AccessListAct.
     */
    private int newAccessNum;
    private TextView editInfoText;

    @Override
    protected View getContainerView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_common_access_user, null);
        avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
        allHaveText = (TextView) view.findViewById(R.id.tv_all_have);
        nameText = (EmojiconTextView) view.findViewById(R.id.tv_name);
        haveLookedText = (TextView) view.findViewById(R.id.tv_have_looked);
        morePersonsText = (TextView) view.findViewById(R.id.tv_persons_more);
        personsNumText = (TextView) view.findViewById(R.id.tv_persons_num);
        toBeVipText = (TextView) view.findViewById(R.id.tv_tobe_vip);
        errorImage = (ImageView) view.findViewById(R.id.iv_error);
        editInfoText = (TextView) view.findViewById(R.id.tv_goto_editeInfo);
        editInfoText.getPaint().setColor(ActivityCompat.getColor(this, R.color.bg_header)); // the link colour (the blanked one would throw)
        editInfoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线
        editInfoText.getPaint().setAntiAlias(true);// 抗锯齿

        //设置第三个字变色
        SpannableString spannableString = new SpannableString("");
        // The span only colours its range with bg_header and removes the underline; its onClick is
        // empty, so the text has no click action.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ActivityCompat.getColor(CommonAccessListAct.this, R.color.bg_header));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        };
        if (spannableString.length() >= 3) // the blanked text is shorter than the span
            spannableString.setSpan(clickableSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        allHaveText.setText(spannableString, TextView.BufferType.SPANNABLE);

        editInfoText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is sent to Login with request code 1 and does not reach the edit page.
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    ActivityNav.startActivity(CommonAccessListAct.this, Login.class, 1, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
                    return;
                }

                if (DoveboxApp.getInstance() != null) {
                    if (DoveboxApp.getInstance().getCurrentUser() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("account_id", DoveboxApp.getInstance().getCurrentUser().account_id);
                        bundle.putBoolean("isMyselfSpace", true);
                        // Opens the user's own profile for editing, with request code 106.
                        ActivityNav.startActivity(CommonAccessListAct.this, EditUserInfoActivity.class, bundle, 106, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    }
                }
            }
        });

        toBeVipText.setOnClickListener(this);

        // The greeting is set only for a signed-in user; otherwise the layout's text stays.
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            NYXUser user = DoveboxApp.getInstance().getCurrentUser();
            nameText.setText("Hello," + user.name + "!");
        }
        loadAccessInfo();

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // The check runs on every resume, so a user who becomes VIP through VIPCenterAct and comes
        // back is redirected at once.
        if (user != null && user.isVip()) {

            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    newAccessNum = bundle.getInt("new_access_num_key", 0);
                }
            }
            // This page finishes before the VIP list opens, so it drops out of the back stack.
            finish();
            Bundle bundle = new Bundle();
            bundle.putInt("new_access_num_key", newAccessNum);
            ActivityNav.startActivity(this, AccessListAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
        }
    }

    private void loadAccessInfo() {
        ApiClient.getInstance().fetchSpaceHitCount().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                // The body may be null; showAccessInfo returns early in that case.
                showAccessInfo(response.body());
            }
        });
    }

    /*
    * 设置页面状态
    * */
    protected void setErrorState(boolean isError) {
        // The error layout shows only the error image and hides all other views; the normal layout
        // does the reverse.
        if (isError) {
            morePersonsText.setVisibility(View.GONE);
            personsNumText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            toBeVipText.setVisibility(View.GONE);
            allHaveText.setVisibility(View.GONE);
            haveLookedText.setVisibility(View.GONE);
            avatarImage.setVisibility(View.GONE);
            editInfoText.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
        } else {
            morePersonsText.setVisibility(View.VISIBLE);
            personsNumText.setVisibility(View.VISIBLE);
            toBeVipText.setVisibility(View.VISIBLE);
            allHaveText.setVisibility(View.VISIBLE);
            haveLookedText.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            editInfoText.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.GONE);
        }
    }

    private void showAccessInfo(NYXResponse response) {
        // A missing or failed response leaves the views as the layout set them;
        // setErrorState(false) runs only on success.
        if (response == null || !response.isSuccess()) return;
        setErrorState(false);
        if (response.data != null) {
            long newNums = response.data.last_hit_count;
            long nums = response.data.hit_count;
            // "+N" is written only when there are new visits. For example, last_hit_count 5 and
            // hit_count 120 give "+5" and "120"; with 0 new visits the new-count text is left as
            // it was.
            if (newNums != 0) {
                morePersonsText.setText("+" + newNums);
            }
            personsNumText.setText(nums + "");
        }
    }

    /*
   * 设置标题栏
   * */
    @Override
    protected void setTitleTop(HeaderBackTopView header) {
        header.setTitle(getString(R.string.accessed_history));
        header.setBackVisible(true);
    }

    @Override
    public void onClick(View v) {
        // Only the become-VIP button uses this listener.
        switch (v.getId()) {
            case R.id.tv_tobe_vip: {
                Bundle bundle = new Bundle();
                // These two flags tell VIPCenterAct where it was opened from.
                bundle.putBoolean("key_from_common_access", true);
                bundle.putBoolean("is_from_userlist", true);
                ActivityNav.startActivity(this, VIPCenterAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

                CommonUtils.trackEvent("reviewedMeP_toBeVIP_click");
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recorded on every destroy, including the finish done by the VIP redirect in onResume.
        CommonUtils.trackEvent("reviewedMeP_back_click");
    }
}
