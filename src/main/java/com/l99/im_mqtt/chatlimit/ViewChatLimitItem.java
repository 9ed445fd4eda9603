/*
 * One tile in a list of chat-threshold presents. setPresent stores the present, the currently
 * selected id and a callback, then initData fills in the icon, name, price and points and marks
 * the tile as selected or locked. Clicking an unlocked tile sends setChatCondition with the
 * present id and reports success through LimitCallBack. Clicking a locked tile opens a dialog
 * stating the level needed. The child views are looked up once in initView and reused on every
 * setPresent call.
 */
package com.l99.im_mqtt.chatlimit;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.OneCommonBtnWithCloseBtnDialogFrag;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class ViewChatLimitItem extends FrameLayout {

    private SimpleDraweeView giftIcon;
    private TextView giftName, giftPrice, giftPoint, pointText;
    private View selectStatus, ivLucked;
    private View mRootView;
    private Present mPresent;
    private int mSelectId;
    private LimitCallBack mCallBack;

    public interface LimitCallBack {
        void setSuccess();
    }

    public ViewChatLimitItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewChatLimitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewChatLimitItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates with attachToRoot false and finds every child before addView, so initData can rely
     * on all fields being set whichever constructor ran.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.view_chat_list_item, this, false);

        selectStatus = mRootView.findViewById(R.id.select_status);

        giftIcon = (SimpleDraweeView) mRootView.findViewById(R.id.gift_icon);
        ivLucked = mRootView.findViewById(R.id.iv_lucked);

        giftName = (TextView) mRootView.findViewById(R.id.gift_name);
        giftPrice = (TextView) mRootView.findViewById(R.id.gift_price);
        giftPoint = (TextView) mRootView.findViewById(R.id.gift_point);
        pointText = (TextView) mRootView.findViewById(R.id.point_text);
        addView(mRootView);
    }

    public void setPresent(Present present, int selectId, LimitCallBack limitCallBack) {
        mPresent = present;
        mSelectId = selectId;
        mCallBack = limitCallBack;
        initData();
    }

    private void initData() {
        // The selection mark uses INVISIBLE rather than GONE, so the tile keeps the same layout
        // whether or not it matches mSelectId.
        boolean isSelectedStatus = mSelectId == mPresent.getPresent_id();
        final int selectStatusVisibility = isSelectedStatus ? VISIBLE : INVISIBLE;
        selectStatus.setVisibility(selectStatusVisibility);
        // canSet controls the lock icon, the points text and the click action. It is captured as
        // final so the click listener uses the value from this call.
        final boolean canSet = mPresent.isCanSet();
        if (canSet) {
            ivLucked.setVisibility(GONE);
        } else {
            ivLucked.setVisibility(VISIBLE);
        }
        ImageLoader.displayGiftImage(giftIcon, mPresent.getPresent_photoPath());
        giftName.setText(mPresent.getPresent_name());
        double present_price = mPresent.getPresent_price();
        String priceStart = "对方需要";
        // The price is cast to int, so any fraction is dropped: 12.8 shows as 12. A price_type of
        // 1 selects the gold coin suffix; any other value selects silver.
        String priceEnd = String.valueOf((int) present_price);
        String price = String.format("%s%s", priceStart, priceEnd);
        String msg = price + (mPresent.price_type == 1 ? "金币" : "银币");
        // A price of zero or below shows the no-payment text instead, and the message built above
        // goes unused.
        if (present_price > 0) {
            giftPrice.setText(msg);
        } else {
            giftPrice.setText("对方无需支付");
        }
        int points = mPresent.getPoints();
        if (canSet) {
            // Positive points show as "+N" with the label visible, e.g. 5 gives "+5". Zero or
            // negative points clear the text and hide the label.
            if (points > 0) {
                giftPoint.setText("+" + points);
                pointText.setVisibility(VISIBLE);
            } else {
                giftPoint.setText("");
                pointText.setVisibility(GONE);
            }
        } else {
            // Locked tiles replace the points with the unlock text in gray and show the required
            // level; a need level of 5 gives "(等级≥5)".
            giftPoint.setText("解锁");
            giftPoint.setTextColor(ActivityCompat.getColor(DoveboxApp.getInstance(), R.color.text_gray_color));
            pointText.setVisibility(VISIBLE);
            pointText.setText("(等级≥" + mPresent.getSetNeedLevel() + ")");
        }


        // Each initData call sets a new listener that replaces the previous one, so a click acts
        // only on the most recently set present.
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSet) {
                    setChatLimit();
                    CommonUtils.trackEvent("messageP_doorsillSetting_item_click");
                } else {
                    // The cast requires the view's context to be an Activity, because the dialog
                    // is shown through that activity's fragment manager.
                    OneCommonBtnWithCloseBtnDialogFrag dialog = (OneCommonBtnWithCloseBtnDialogFrag) DialogFragmentHelper.showFragment(
                            ((Activity) getContext()).getFragmentManager(),
                            OneCommonBtnWithCloseBtnDialogFrag.class);
                    dialog.setContent(String.format("魅力值或财富值大于%s,才可解锁该门槛礼物", "" + mPresent.getSetNeedLevel()));
                    dialog.setConfirmText("知道了");
                }

            }
        });
    }

    /**
     * Sends the present id cast to int. A null body ends quietly, an unsuccessful reply shows the
     * server message as a toast, and a network failure is only tracked.
     */
    private void setChatLimit() {
        ApiClient.getInstance().setChatCondition((int) mPresent.getPresent_id()).enqueue(new BaseApiCallback<NYXResponse>() {

            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                super.onResponse(call, response);
                NYXResponse responseBody = response.body();
                if (responseBody == null) return;
                if (responseBody.isSuccess()) {
                    // Success is tracked only when a callback has been set.
                    if (mCallBack != null) {
                        mCallBack.setSuccess();
                        CommonUtils.trackEvent("messageP_doorsillSetting_success");
                    }
                } else {
                    ToastUtil.show(responseBody.getMsg());
                }
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                CommonUtils.trackEvent("messageP_doorsillSetting_fail");
            }
        });

    }
}
