/*
 * Shows a bar that lets the user send the gift another user has set as the price of chatting, and
 * carries out the send. The host calls setPresent with the present, the other user and a callback.
 * setData2UI then fills in the description, the price and the click handler, and a click goes
 * through sendGiftApi to the server. On success the view sends a gift message over the IM channel
 * through sendGiftMsg, notifies the callback and hides itself. On a failure reply it opens a
 * recharge dialog or shows the server's message, and both outcomes are reported as tracking
 * events.
 */
package com.l99.im_mqtt.chatlimit;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.RechargeTipsDialogFragment;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class ViewChatLimitSendGift extends FrameLayout{

    private TextView desc;
    private LinearLayout btnSendGift;
    private TextView giftPrice;

    /**
     * Set only when the view is built with an Activity context; otherwise both stay null and
     * showRechargeDialog returns without showing anything.
     */
    private FragmentManager mFragmentManager;
    private Activity mActivity;
    /**
     * True while no send request is in flight. It is cleared before the request is queued and set
     * back in both onResponse and onFailure, so taps made while a request is pending are ignored.
     */
    private boolean mApiRequestFlag = true;
    /**
     * The other user, kept so that sendGiftMsg can address the gift message to them after a
     * successful send.
     */
    private NYXUser mNyxUser;
    private SendGiftCallBack mCallBack;

    /**
     * Called once the server reports that the gift was sent, just before this view hides itself.
     */
    public interface SendGiftCallBack{
        void success();
    }

    public ViewChatLimitSendGift(Context context) {
        super(context);
        initView(context);
    }

    public ViewChatLimitSendGift(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            mFragmentManager = mActivity.getFragmentManager();
        }
        // Inflated with attachToRoot false and then added by hand, so the inflated root becomes
        // this FrameLayout's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_chat_limit_bottom, this, false);
        addView(view);

        desc = (TextView) view.findViewById(R.id.desc);
        btnSendGift = (LinearLayout) view.findViewById(R.id.btn_send_gift);
        giftPrice = (TextView) view.findViewById(R.id.gift_price);
    }


    /**
     * Always makes the bar visible. With a present, user must not be null because its account_id
     * is read, and the method returns before the muted branch. With no present and isShowSendTips
     * true, tapping the button only shows the muted toast.
     */
    public void setPresent(final Present present, NYXUser user, boolean isShowSendTips, final SendGiftCallBack sendGiftCallBack){
        mNyxUser = user;
        setVisibility(VISIBLE);
        this.mCallBack = sendGiftCallBack;
        if (present != null) {
            setData2UI(present, user.account_id);
            return;
        }

        if(isShowSendTips) {
            btnSendGift.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show("你已被禁言");
                }
            });
        }
    }


    private void setData2UI(final Present present, final long userId) {
        String presentName = "";
        if (present != null) {
            presentName = present.getPresent_name();
        }

        String chatLimitDesc = "对方设置了聊天门槛：" + presentName;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(chatLimitDesc);
        // The colour resource is read through the application's resources and parsed by
        // Color.parseColor, so its value must be in a form that parseColor accepts.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(getString(R.color.bg_header)));

        // The span covers only the present name. The prefix is 10 characters long, so a
        // 4-character name is coloured from index 10 to 14, and an empty name gives a zero-length
        // span.
        int start = "对方设置了聊天门槛：".length();
        int length = "对方设置了聊天门槛：".length() + presentName.length();
        spannableStringBuilder.setSpan(colorSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        desc.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // Returning true consumes every touch on the description, so touches on it never reach the
        // views underneath.
        desc.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        btnSendGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (present == null) {
                    return;
                }

                CommonUtils.trackEvent("chatP_doorsill_sendgift_click");
                sendGiftApi(present, userId);

            }
        });

        // The price is truncated to int before the check. It is shown only when price_type is 1
        // and the whole part is above 100: 150.0 shows "150金币", while 100.9 becomes 100 and is
        // hidden.
        int giftPriceInt = (int) present.getPresent_price();
        if (present.price_type == 1 && giftPriceInt > 100) {
            giftPrice.setVisibility(VISIBLE);
            String price = giftPriceInt + "金币";
            giftPrice.setText(price);

        } else {
            giftPrice.setVisibility(GONE);
        }
    }


    /**
     * Synchronized so that the check and the clearing of mApiRequestFlag happen together. Only one
     * request can be outstanding until a response or failure resets the flag.
     */
    private synchronized void sendGiftApi(final Present present, long userId) {
        if (!mApiRequestFlag) {
            return;
        } else {
            mApiRequestFlag = false;
        }
        ApiClient.getInstance().sendGift(present.getPresent_id(), false, userId, 1).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                super.onResponse(call, response);
                mApiRequestFlag = true;

                NYXResponse nyxResponse = response.body();
                // The flag has already been reset, so an empty body just ends the attempt with no
                // toast, callback or tracking.
                if (nyxResponse == null) {
                    return;
                }
                if (nyxResponse.isSuccess()) {
                    ToastUtil.show("赠送礼物成功，现在你可以和对方畅所欲言了");

                    sendGiftMsg(present);
                    if (mCallBack != null) {
                        mCallBack.success();
                    }

                    ViewChatLimitSendGift.this.setVisibility(GONE);
                    CommonUtils.trackEvent("chatP_doorsill_send_success");
                } else {
                    String doorTrackEventHint = "";
                    // Code 14002 is tracked as a gold-coin shortage and opens the recharge dialog
                    // with pay type 1. Code 14006 is tracked as a silver-coin shortage and uses
                    // pay type 0. Any other code shows the server message.
                    switch (nyxResponse.getCode()) {
                        case 14002:
                            doorTrackEventHint = "金币不足";
                            showRechargeDialog(1);
                            break;
                        case 14006:
                            doorTrackEventHint = "银币不足";
                            showRechargeDialog(0);
                            break;
                        default:
                            doorTrackEventHint = "其他";
                            ToastUtil.show(nyxResponse.getMsg());
                            break;
                    }

                    CommonUtils.trackEventWithParam(doorTrackEventHint, "chatP_doorsill_send_fail");
                }
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                mApiRequestFlag = true;
            }
        });
    }

    private void sendGiftMsg(Present present) {
        // Changes the caller's Present in place: count 1, an empty update time, and a creation
        // time of now in milliseconds as text.
        present.setPresent_no(1);
        present.update_time = "";
        present.create_time = String.valueOf(System.currentTimeMillis());

        // Builds the IM identity of the other user, records them as a recent contact, and sends
        // the gift message to that user name.
        MqImUserStore.User user = MqImUserStore.getInstance().generateUser(mNyxUser);
        MqImUserStore.getInstance().insertOrUpdateRecentUser(user.userName, user.userInfo);
        MqMsgSendHelper.sendGiftMqMsg(present, user.userName);
    }

    private void showRechargeDialog(int type) {
        // Does nothing without an Activity context or while the activity is finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        RechargeTipsDialogFragment fragment = (RechargeTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, RechargeTipsDialogFragment.class);
        fragment.setPayType(type);
    }

    /**
     * Uses the application instance rather than this view's context to look up resources.
     */
    private String getString(int resId) {
        return DoveboxApp.getInstance().getString(resId);
    }
}
