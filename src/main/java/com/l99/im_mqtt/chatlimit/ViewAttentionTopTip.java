/*
 * Banner shown above a chat that asks the user to follow the other person. setUserInfo chooses the
 * text, the close button and the visibility from the follow flag and chat permission. The follow
 * button calls addRelationship; on success it marks the user as followed, saves it, posts
 * FollowChangedEvent and then either turns the button into a waiting label or hides the banner.
 * Strings are read through the application instance, not the view's context.
 */
package com.l99.im_mqtt.chatlimit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.event.FollowChangedEvent;
import com.l99.widget.ToastUtil;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ViewAttentionTopTip extends FrameLayout {


    private TextView desc;
    private TextView btnAttention;
    private View mBtnClose;
    private int mFollow;
    private NYXUser mNyxUser;
    private boolean mCanChat;

    public ViewAttentionTopTip(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttentionTopTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View inflate = layoutInflater.inflate(R.layout.view_attention_top_tip, this, false);
        addView(inflate);
        desc = (TextView) inflate.findViewById(R.id.desc);
        btnAttention = (TextView) inflate.findViewById(R.id.btn_attention);
        mBtnClose = inflate.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAttentionTopTip.this.hideLayout();
                CommonUtils.trackEvent("chatP_close_follow_click");
            }
        });
        desc.setText(getString(R.string.limit_tips));
        btnAttention.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEvent("chatP_follow_click");
                ViewAttentionTopTip.this.addAttention2Chat();
            }
        });
    }

    public void setUserInfo(NYXUser user, int follow, boolean canChat) {
        mNyxUser = user;
        mFollow = follow;
        mCanChat = canChat;
        // The close button appears only when chat is already allowed and the user is not followed,
        // so a banner shown because chat is blocked cannot be dismissed.
        if (mCanChat && mFollow == 0) {
            mBtnClose.setVisibility(VISIBLE);
        } else {
            mBtnClose.setVisibility(GONE);
        }
        // Only follow values 0 and 1 are handled. Any other value leaves the text and banner
        // visibility as they were, though the close button has already been updated above.
        switch (follow) {
            case 0: {
                if (!canChat) {
                    desc.setText(getString(R.string.limit_tips));
                } else {
                    // Replaces the limit tip with a follow hint. addAttention2Chat checks for the
                    // limit tip text, so a successful follow from this state hides the banner
                    // instead of showing the waiting label.
                    desc.setText("小提示:赶紧去关注 " + mNyxUser.name + " 吧");
                }
                showLayout();
                break;
            }
            // Already followed: the button becomes a waiting label, and the banner stays visible
            // only while chat is still blocked.
            case 1: {
                desc.setText(getString(R.string.limit_tips));
                if (!canChat) {
                    showLayout();//没有关注条件不隐藏
                } else {
                    hideLayout();
                }
                setHaveAlreadyAttention();
                break;
            }
        }
    }

    private void setHaveAlreadyAttention() {
        // Removing the listener stops repeat follow requests. Nothing here restores the original
        // listener or styling.
        btnAttention.setOnClickListener(null);
        btnAttention.setText("已关注，等待回应");
        btnAttention.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        btnAttention.setBackgroundResource(R.color.white);
        btnAttention.setTextColor(Color.parseColor(getString(R.color.divider_color)));
    }

    private Runnable getHideLayoutTask() {
        return new Runnable() {
            @Override
            public void run() {
                hideLayout();
            }
        };
    }

    private void hideLayout() {
        setVisibility(GONE);
    }

    private void showLayout() {
        setVisibility(VISIBLE);
    }

    /**
     * Returns early until setUserInfo has supplied a user. No onFailure override exists here, so a
     * network error shows no tip from this view.
     */
    private void addAttention2Chat() {
        if (mNyxUser == null) return;
        ApiClient.getInstance().addRelationship(String.valueOf(mNyxUser.account_id))
                .enqueue(new BaseApiCallback<ResponseGift>() {
                    @Override
                    public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                        super.onResponse(call, response);
                        if (response.body() != null && response.body().isSuccess()) {
                            RelationshipDao relationshipDao = RelationshipDao.getInstance();
                            mNyxUser.follow = 1;

                            relationshipDao.saveUser(mNyxUser, 0);
                            // The text check distinguishes the two states. If the limit tip is
                            // still showing, chat was blocked, so the button becomes the waiting
                            // label and the banner stays. Otherwise the follow hint was showing
                            // and the banner hides.
                            if (desc != null && !TextUtils.isEmpty(desc.getText().toString()) && desc.getText().toString().contains(getString(R.string
                                    .limit_tips))) {
                                setHaveAlreadyAttention();
                            } else {
                                hideLayout();
                            }
                            EventBus.getDefault().post(new FollowChangedEvent());
                        } else {
                            // A failed reply shows the server message when one is present,
                            // otherwise the generic attention_fail string.
                            if (response.body() != null && !TextUtils.isEmpty(response.body().getMsg())) {
                                showTips(response.body().getMsg());
                            } else {
                                showTips(getString(R.string.attention_fail));
                            }
                        }
                    }
                });
    }

    private void showTips(String msg) {
        ToastUtil.show(msg);
    }

    private String getString(int id) {
        return DoveboxApp.getInstance().getString(id);
    }

}
