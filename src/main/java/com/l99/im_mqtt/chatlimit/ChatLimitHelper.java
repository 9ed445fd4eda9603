/*
 * Decides whether the chat input may be shown for a given user. viewChatCondition stores the user,
 * the two limit views and the callback, then checkApi fetches the limit for that account. On
 * success, handChatCondition either reports chat as allowed or hands the required present to the
 * bottom view, which reports chat as allowed later once the gift is sent. Unless the user is an
 * official account, it also updates the top follow tip. Error replies go either to dangerUser or
 * to a toast, and network failures are only tracked.
 */
package com.l99.im_mqtt.chatlimit;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class ChatLimitHelper {

    private CallBack mCallBack;
    private NYXUser mNyxUser;
    private ViewAttentionTopTip mTopAttentionTips;
    private ViewChatLimitSendGift mBottomChatLimit;

    public interface CallBack {
        void canChat(boolean chatAllowed);
        void dangerUser(String message);
    }

    public void viewChatCondition(NYXUser nyxUser, ViewAttentionTopTip topTips, ViewChatLimitSendGift
            bottomChatLimit, CallBack callBack) {
        mNyxUser = nyxUser;
        mTopAttentionTips = topTips;
        mBottomChatLimit = bottomChatLimit;
        mCallBack = callBack;
        checkApi();
    }

    /**
     * Reads mNyxUser, so it must run after viewChatCondition has stored a user. Calling it again
     * refreshes the state using the same views and callback.
     */
    public void checkApi() {
        ApiClient.getInstance().fetchChatLimit(String.valueOf(mNyxUser.account_id))
                .enqueue(new BaseApiCallback<BeanViewChatLimit>() {
                    @Override
                    public void onResponse(Call<BeanViewChatLimit> call, Response<BeanViewChatLimit> response) {
                        super.onResponse(call, response);
                        BeanViewChatLimit body = response.body();
                        // A missing body ends handling with no callback, toast or tracking event.
                        if (body == null) return;
                        if (body.isSuccess()) {
                            handChatCondition(body);
                        } else {
                            if (body.isDangerUser()) {
                                if (mCallBack != null) {
                                    mCallBack.dangerUser(body.getMsg());
                                }
                            } else {
                                ToastUtil.show(body.getMsg());
                                CommonUtils.trackEvent("chatP_doorsill_getInfo_fail");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BeanViewChatLimit> call, Throwable t) {
                        super.onFailure(call, t);
                        CommonUtils.trackEvent("chatP_doorsill_getInfo_fail");
                    }
                });
    }

    /**
     * canChat is called with vip_day_flag, not can_chat. The boolean the callback receives is
     * therefore the vip-day flag in both the direct path and the gift path.
     */
    private void handChatCondition(final BeanViewChatLimit body) {
        BeanViewChatLimit.DataBean bean = body.data;
        if (bean.can_chat) {
            showInputLayout(bean.vip_day_flag);
        } else {
            mBottomChatLimit.setPresent(bean.present
                    , mNyxUser
                    , bean.gag_flag
                    , new ViewChatLimitSendGift.SendGiftCallBack() {
                        @Override
                        public void success() {
                            showInputLayout(body.data.vip_day_flag);
                        }
                    });
        }
        // Official accounts never have the top tip updated; for anyone else it receives the follow
        // flag and the can_chat value.
        if (!AppConfigManager.isOfficialId(mNyxUser.account_id)) {
            mTopAttentionTips.setUserInfo(mNyxUser, bean.follow_flag, bean.can_chat);
        }
    }

    private void showInputLayout(boolean vip_day_flag) {
        if (mCallBack != null) {
            mCallBack.canChat(vip_day_flag);
        }
    }
}
