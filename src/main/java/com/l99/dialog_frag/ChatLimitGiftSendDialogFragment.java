/*
 * Lets the user pick a gift count, shows the total price and sends a special gift to user. On
 * success the dialog content becomes a sent notice that closes itself, and a chat-limit message is
 * pushed through the MQTT IM helpers. A low-balance reply shakes the button and switches it into a
 * recharge mode held in the sending flag; a count change or a DoubleHolder event switches it back.
 * The fragment registers with EventBus in onCreateView and unregisters in onDestroy.
 */
package com.l99.dialog_frag;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanSingleChatLimit;
import com.l99.api.javabean.EmptyResponseOne;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.dovebox.common.contant.Placeholder;
import com.l99.notify.number.DoubleHolder;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.NumberAdjustView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class ChatLimitGiftSendDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {
    private NumberAdjustView numberAdjust;
    private SimpleDraweeView imageView;
    private TextView descView;
    private LayoutInflater inflater;
    private TextView sendButton;
    /**
     * True only after the low-balance reply; while true the send button opens recharge instead of
     * sending a request.
     */
    private boolean sending;
    private NYXUser user;
    private BeanSingleChatLimit.PresentEntity present;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView can run again on the same instance, and EventBus rejects registering a
        // subscriber twice, so the check keeps that from happening.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Kept for showSentDialog, which inflates the sent layout after the request succeeds.
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.dialog_frag_chat_limit, container, true);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews(View rootView) {
        sendButton = (TextView) rootView.findViewById(R.id.btn_send_gift);
        imageView = (SimpleDraweeView) rootView.findViewById(R.id.image);
        descView = (TextView) rootView.findViewById(R.id.desc);
        numberAdjust = (NumberAdjustView) rootView.findViewById(R.id.num);
        // The total is number times unit price, e.g. 3 × 50 shows "150"; any change also leaves
        // recharge mode so the next tap sends again.
        numberAdjust.setListener(new NumberAdjustView.NumberChangeListener() {
            @Override
            public void onNumberChanged(int number) {
                if (present != null) {
                    String txt = number * present.present_price + "";
                    descView.setText(txt);
                }
                resetSending();
            }
        });
        numberAdjust.setFragmentManager(getFragmentManager());
        sendButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        // Before any adjustment the price of a single gift is shown.
        if (present != null) {
            ImageLoader.displayGiftImage(imageView, present.present_photoPath);
            String txt = present.present_price + "";
            descView.setText(txt);
        }
    }

    /**
     * Delivered on the main thread, so the button text can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleHolder msg) {
        resetSending();
    }

    /**
     * Takes the button out of recharge mode and replaces its recharge label.
     */
    private void resetSending() {
        sending = false;
        sendButton.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                CommonUtils.trackEvent("othersHomeP_gift_wait_click");
                dismiss();
                break;
            case R.id.btn_send_gift:
                CommonUtils.trackEvent("othersHomeP_gift_send_click");
                if (sending) {
                    //充值
                    SchemeRouter.openLongbiRecharge(activity);
                    return;
                }
                // Requires user to be set; a non-positive account id skips the request, so the tap
                // does nothing further.
                final long accountId = user.account_id;
                if (accountId > 0) {
                    // The count comes from the number picker's text and the message is a fixed
                    // greeting.
                    ApiClient.getInstance().giveSpecialPresent(accountId,
                            "偷偷看了你好久，忍不住打扰你",
                            numberAdjust.getText()).enqueue(new BaseApiCallback<EmptyResponseOne>() {
                        @Override
                        public void onResponse(Call<EmptyResponseOne> call, Response<EmptyResponseOne> response) {
                            super.onResponse(call, response);
                            EmptyResponseOne bean = response.body();
                            // Success shows the sent notice and sends the chat message. Code 14002
                            // triggers the shake and recharge mode. Other codes toast the server
                            // message only when it is non-empty. A null body is tracked as the
                            // no-money event and toasted.
                            if (bean != null) {
                                if (bean.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
                                    CommonUtils.trackEvent("othersHomeP_gift_success");
                                    showSentDialog();
                                    sendChatLimitMessage();
                                } else {
                                    if (bean.getCode() == 14002) { // 余额不足
                                        CommonUtils.trackEventWithParam("", "othersHomeP_gift_noMoney");
                                        // Moves the button 0 → 10dp → 0; with repeat count 4 the
                                        // motion runs five times at 200 ms each, about one second,
                                        // and the recharge label appears when it ends.
                                        ObjectAnimator btn = ObjectAnimator.ofFloat(sendButton, "translationX",
                                                0, com.l99.bedutils.text.CommonUtils.dpToPx(10.0F), 0);
                                        btn.setRepeatCount(4);
                                        btn.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                sendButton.setText("金币不足,去充值");
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                        btn.setDuration(200).start();
                                        // Set straight away rather than when the animation ends,
                                        // so a tap during the shake already opens recharge.
                                        sending = true;
                                    } else {
                                        CommonUtils.trackEvent("othersHomeP_gift_fail");
                                        String error = bean.getMsg();
                                        if (!TextUtils.isEmpty(error)) {
                                            ChatLimitGiftSendDialogFragment.this.showToast(error);
                                        }
                                    }
                                }
                            } else {
                                CommonUtils.trackEventWithParam("", "othersHomeP_gift_noMoney");
                                ChatLimitGiftSendDialogFragment.this.showToast("");
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Nothing is sent without a present. An empty content is filled with the default greeting on
     * the shared present object itself before it is serialized to JSON as the message body.
     * whenStartToChat runs before the user info is read and the message sent, and whenEndToChat
     * after. The recent-user entry is written only when the name is non-empty and the id positive.
     * A Placeholder event is posted last.
     */
    private void sendChatLimitMessage() {
        if (present == null){
            return;
        }
        if (TextUtils.isEmpty(present.content)){
            present.content = "偷偷看了你好久，忍不住打扰你";
        }
        MqImUserStore.getInstance().whenStartToChat(user);
        String msg = JsonUtils.toJson(present);
        String userInfo = MqImUserStore.getInstance().getUserInfo(user);
        if (!TextUtils.isEmpty(user.name) && user.account_id > 0) {
            MqImUserStore.getInstance().insertOrUpdateRecentUser(user.account_id, userInfo);
        }
        MqMsgSendHelper.sendChatLimitMsg(msg, user.account_id);
        MqImUserStore.getInstance().whenEndToChat();
        EventBus.getDefault().post(new Placeholder());
    }

    /**
     * Swaps the dialog's content for the sent layout when a dialog exists, then schedules a
     * dismissal on the main thread after 2000 ms; the isHidden check skips it if the fragment is
     * hidden by then.
     */
    private void showSentDialog() {
        final Dialog dialog = getDialog();
        View subView = inflater.inflate(R.layout.dialog_frag_limitgift_sendok, null);
        if (dialog != null) {
            dialog.setContentView(subView);
        }
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isHidden()) {
                    dismiss();
                }
            }
        }, 2000);
    }

}
