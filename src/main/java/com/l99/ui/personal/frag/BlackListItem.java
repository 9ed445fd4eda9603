/*
 * Renders one blacklist row and lets the user lift that block. bindViews looks up the child views
 * and must run before bindUser, which fills avatar, name, long number and gender and records
 * position and account id. Tapping the delete area calls the cancel-blacklist API. On success the
 * user is removed from the app's user cache, and a "cancel_black_list" broadcast carrying the row
 * position lets the list fragment drop the row.
 */
package com.l99.ui.personal.frag;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;
import com.l99.widget.ToastUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Black List Item
 */
public class BlackListItem extends RelativeLayout implements View.OnClickListener {

    private SimpleDraweeView avatarView;
    private FrameLayout deleteButton;
    private TextView nameView, longNoView;
    private CSTagView genderTag;
    private ImageView levelIcon;
    /**
     * Kept to read strings and send the broadcast after the request returns.
     */
    private Context context;

    /**
     * Row position from the last bind; the list's receiver removes this index.
     */
    private int position;
    /**
     * Account of the bound user. It stays 0 until a user with a positive id is bound, and
     * cancelBlack does nothing while it is 0.
     */
    private long accountId;

    public BlackListItem(Context context) {
        super(context);
        this.context = context;
    }

    public BlackListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_blacklist_delete:
                CommonUtils.trackEvent("blackListP_cancelBlack_click");
                cancelBlack();
                break;
        }
    }

    protected void cancelBlack() {
        if (accountId > 0) {
            // The id is sent as a decimal string, and the response is handled only through
            // onResponse here.
            ApiClient.getInstance().cancelBlacklist(accountId + "").enqueue(new BaseApiCallback<NYXResponse>() {
                @Override
                public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                    handleCancelResponse(response.body());
                }
            });
        }
    }

    private void handleCancelResponse(NYXResponse resp) {
        // Null bodies and failure responses stop here; a toast shows only when the server supplied
        // a message.
        if (resp == null || !resp.isSuccess()) {
            if (resp != null && !TextUtils.isEmpty(resp.getMsg())) {
                ToastUtil.show(resp.getMsg());
            }
            return;
        }
        // The user is removed from the cache map, and the map is then written back through
        // setUserCache.
        HashMap<Long, NYXUser> userCache = DoveboxApp.getInstance().getUserCache();
        if (userCache.containsKey(accountId))
            userCache.remove(accountId);
        DoveboxApp.getInstance().setUserCache(userCache);
        ToastUtil.show(context.getString(R.string.cancel_black_success));
        // BlackListFragment's receiver listens for this action and uses position to remove the
        // row.
        context.sendBroadcast(new Intent("cancel_black_list").putExtra("position", position));
    }

    public void bindViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.wimg_blacklist_avatar);
        deleteButton = (FrameLayout) findViewById(R.id.fl_blacklist_delete);
        nameView = (TextView) findViewById(R.id.tv_blacklist_name);
        longNoView = (TextView) findViewById(R.id.tv_longno);
        genderTag = (CSTagView) findViewById(R.id.tv_blacklist_gender);
        levelIcon = (ImageView) findViewById(R.id.tv_blacklist_experience);
    }

    public void bindUser(NYXUser user, int position) {
        this.position = position;
        if (user == null) return;

        ImageLoader.displayServerImage(avatarView, user.photo_path);
        nameView.setText(!TextUtils.isEmpty(user.name) ? user.name.trim() : "");
        // The delete listener is attached only for users with a positive account id.
        if (user.account_id > 0) {
            accountId = user.account_id;
            deleteButton.setOnClickListener(this);
        }
        // Shows "ID：" plus the number, so 12345 gives "ID：12345"; zero or a negative number shows
        // nothing.
        longNoView.setText(user.long_no > 0 ? "ID：" + user.long_no : "");
        genderTag.setGender(user.gender);
        levelIcon.setImageResource(CommonUtils.getLevelIcon(user.level));
        levelIcon.setVisibility(View.GONE);
    }

}
