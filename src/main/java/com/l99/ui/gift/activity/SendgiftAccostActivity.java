/*
 * A screen for picking a present from a grid and sending it to one user, whose id and profile come
 * from the launching intent; it also shows two wallet balances. onCreate adds a header and a
 * three-column grid, fetches the balances and the first page of presents, and registers for
 * EventBus balance and user events. A tap that passes the VIP check opens a quantity dialog, and
 * its callback runs giveGift, then sendGift, then the send request. handleSendResult works from
 * the lastSentPresent and lastSentIndex snapshot taken before the request. On success it updates
 * the backpack count, sends an IM gift message and refreshes the balances; error codes open limit
 * or recharge dialogs.
 */
package com.l99.ui.gift.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.RechargeTipsDialogFragment;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.interfaces.IntCallback;
import com.l99.interfaces.PresentSentListener;
import com.l99.notify.number.DoubleHolder;
import com.l99.notify.number.DoubleValue;
import com.l99.notify.number.QuadInts;
import com.l99.prefs.ActivityNav;
import com.l99.ui.gift.adapter.PresentAdapter;
import com.l99.ui.gift.view.ViewGiftHeader;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.widget.CSBedValueView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.MyGridView;
import com.l99.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class SendgiftAccostActivity extends BaseAct implements View.OnClickListener {

    /**
     * Stays null until the first successful list response, then holds every page loaded so far;
     * grid positions index into it.
     */
    protected List<Present> presents;
    /**
     * Set from the quantity dialog's callback and passed to the send request.
     */
    public boolean isGroupGift = false;
    /**
     * Grid position of the last tapped present; it is only updated after the VIP check passes.
     */
    public int selectedIndex = 0;

    @Override
    protected View getContainerView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_sendgift_accost, null);
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle(getString(R.string.sendgift_accost));
        headerBackTopView.setBackVisible(true);
    }

    private LinearLayout gift_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gift_ll = (LinearLayout) findViewById(R.id.ll_gift_list);
        mRootView.setBackgroundColor(ActivityCompat.getColor(this, R.color.bg_main));

        longbiBalanceView = (CSBedValueView) findViewById(R.id.tv_longbi_balance);
        bedPointBalanceView = (CSBedValueView) findViewById(R.id.tv_bed_point_balance);
        ((Button) findViewById(R.id.btn_recharge)).setOnClickListener(this);

        setupGiftGrid();
        loadGiftList();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The header goes into gift_ll before the grid, so it is drawn above it. The adapter starts
     * with presents, which is still null here, and only gets data later through setPresents in
     * handlePresentsResponse.
     */
    private void setupGiftGrid() {
        MyGridView mGrid = new MyGridView(this);
        ViewGiftHeader viewGiftHeader = new ViewGiftHeader(this);
        gift_ll.addView(viewGiftHeader);
        gift_ll.addView(mGrid);
        mGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mGrid.setNumColumns(3);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGrid.getLayoutParams();
        // 0.5dp margins and spacing leave thin gaps between cells and around the grid.
        params.setMargins(0, com.l99.bedutils.text.CommonUtils.dpToPx(0.5f), 0, com.l99.bedutils.text.CommonUtils.dpToPx(0.5f));
        mGrid.setCacheColorHint(0);
        // A fully transparent selector, so tapping a cell shows no highlight.
        mGrid.setSelector(new ColorDrawable(0x00000000));
        mGrid.setHorizontalSpacing(com.l99.bedutils.text.CommonUtils.dpToPx(0.5f));
        mGrid.setVerticalSpacing(com.l99.bedutils.text.CommonUtils.dpToPx(0.5f));
        giftAdapter = new PresentAdapter(this, presents);
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // The adapter gets the current user here, and gets it again in the QuadInts event handler.
        giftAdapter.setUser(user);
        mGrid.setAdapter(giftAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static selectedPresent is replaced on every tap, even when the VIP check
                // below rejects the tap.
                selectedPresent = giftAdapter.getPresent(position);
                NYXUser user = DoveboxApp.getInstance().getCurrentUser();
                //会员礼物且当前账号不是vip时，提示开通会员
                if (selectedPresent.getPresent_group() == 1 && !user.isVip()) {
                    confirmDialog = DialogHelper.showIconTwoButtonDialog(SendgiftAccostActivity.this, SendgiftAccostActivity.this.getString(R.string.remind),
                            "该礼物只有会员可以赠送哦~是否立即成为会员", SendgiftAccostActivity.this.getString(R.string.tobe_member),
                            new ConfirmListener2() {
                                @Override
                                public void confirmListener() {
                                    confirmDialog.dismiss();
                                    //跳转至VIP中心
                                    ActivityNav.startActivity(SendgiftAccostActivity.this, VIPCenterAct.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                                }
                            }, null);
                    confirmDialog.show();
                    return;
                }
                // selectedIndex is stored before the dialog opens because sendGift copies it into
                // lastSentIndex, which removeFromBackpack later uses.
                selectedIndex = position;
                confirmSend();
                // Tracking runs right after the dialog is shown and does not wait for the gift to
                // be sent. A present with an empty name is not tracked.
                if (selectedPresent != null && !TextUtils.isEmpty(selectedPresent.present_name)) {
                    reportGiftClick();
                }
            }
        });
    }

    /**
     * Logs a click event keyed by the selected present's name; callers must first make sure that
     * name is not empty.
     */
    private void reportGiftClick() {
        CommonUtils.trackEventWithParam(selectedPresent.present_name, "click_gift");
    }

    /**
     * Static, so it is shared by every instance of this activity and keeps its value after the
     * activity is destroyed. It starts as an empty Present until a grid item is tapped.
     */
    private static Present selectedPresent = new Present();


    /**
     * Opens the send dialog for selectedPresent. When the user confirms, the chosen count is
     * written into present_no before giveGift runs, so sendGift sends that count.
     */
    private void confirmSend() {
        DialogHelper.showSendGiftDialog(this, selectedPresent, new PresentSentListener() {
            @Override
            public void onPresentSent(int no, boolean isGroupGift) {
                selectedPresent.present_no = no;
                SendgiftAccostActivity.this.isGroupGift = isGroupGift;
                giveGift();
            }
        }, new IntCallback() {
            @Override
            public void onIntResult(int value) {

            }
        });
    }

    /**
     * A price of zero or more both lead to sendGift, and a negative price returns without sending.
     * For example, price 0 still sends, while price -1 does nothing.
     */
    private void giveGift() {
        //礼物赠送
        CommonUtils.trackEvent("sendGiftP_give_click");
        if (selectedPresent.present_price > 0) {
            sendGift(selectedPresent.present_no);
        } else if (selectedPresent.present_price == 0) {
            sendGift(selectedPresent.present_no);
        } else {
            return;
        }
    }

    /**
     * Maps price types 0, 1 and 2 to display labels and returns null for any other type.
     */
    public String getPriceTypeName(int price_type) {
        switch (price_type) {
            case 0:
                return "魅力值";
            case 1:
                return "金币";
            case 2:
                return "银币";
        }
        return null;
    }

    /**
     * Rebuilds targetUser from the intent extras each time. A missing id or number becomes 0 and a
     * missing string becomes null. The message and contacted fields set here go into the
     * recent-chat entry stored after a successful send.
     */
    private void sendGift(int present_no) {
        this.toId = getIntent().getLongExtra("to_id", 0);
        long long_no = getIntent().getLongExtra("long_no", 0);
        String photoPath = getIntent().getStringExtra("photo_path");
        String username = getIntent().getStringExtra("name");
        int vip_flag = getIntent().getIntExtra("vip_flag", 0);
        int vip_type = getIntent().getIntExtra("vip_type", 0);
        targetUser = new NYXUser();
        targetUser.account_id = toId;
        targetUser.long_no = long_no;
        targetUser.photo_path = photoPath;
        targetUser.name = username;
        targetUser.vip_flag = vip_flag;
        targetUser.vip_type = vip_type;
        targetUser.message = "[礼物]";
        targetUser.contacted = 1;

        // A copy of the present and its index is taken before the async request, so the result
        // handler logs and messages what was actually sent. Without it, a later tap that replaced
        // the static selectedPresent could change what is reported.
        lastSentPresent = new Present(selectedPresent);
        lastSentIndex = selectedIndex;
        ApiClient.getInstance().sendGift(selectedPresent.getPresent_id(), isGroupGift, toId, present_no)
                .enqueue(new BaseApiCallback<NYXResponse>() {
                    @Override
                    public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                        handleSendResult(response.body());
                    }
                });

    }

    /**
     * Fetches account info and sends the result to updateBalances. postEvents decides whether
     * other listeners are told about the new balances.
     */
    private void refreshBalance(final boolean postEvents) {
        ApiClient.getInstance().fetchAccountInfo().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                updateBalances(response.body(), postEvents);
            }
        });
    }

    /**
     * Does nothing when the response is missing, failed or has no data, or when no user is logged
     * in. The first balance is cast to int for display, so 12.7 shows as "12", while the second
     * goes through formatNumber.
     */
    private void updateBalances(NYXResponse response, boolean postEvents) {
        if (response == null || !response.isSuccess() || response.data == null ||
                DoveboxApp.getInstance().getCurrentUser() == null) {
            return;
        }
        // The logged-in user's cached money is updated as well as the display.
        DoveboxApp.getInstance().getCurrentUser().user_money = response.data.longbi_money;
        longbiBalanceView.setText(((int) response.data.longbi_money) + "");
        bedPointBalanceView.setText(CommonUtils.formatNumber(response.data.bed_money));
        // This activity subscribes to these same events, so posting them also sets its own views a
        // second time with the same values.
        if (postEvents) {
            EventBus.getDefault().post(new DoubleHolder((int) response.data.longbi_money));
            EventBus.getDefault().post(new DoubleValue(response.data.bed_money));
        }
    }

    /**
     * Refreshes the balances without posting events, then requests 20 presents. It pages from the
     * last loaded present's id; on first load presents is null, so last_id is 0.
     */
    private void loadGiftList() {
        refreshBalance(false);

        long last_id = 0;
        if (presents != null && presents.size() != 0) {
            last_id = presents.get(presents.size() - 1).present_id;
        }
        requestPresents(20, last_id);
    }

    /**
     * Fetches one page of count presents after last_id and hands the parsed body to
     * handlePresentsResponse.
     */
    private void requestPresents(int count, long last_id) {
        ApiClient.getInstance().fetchPresentList(count, last_id).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                handlePresentsResponse(response.body());
            }
        });
    }

    private long toId;
    private PresentAdapter giftAdapter;
    private Dialog confirmDialog;
    private CSBedValueView longbiBalanceView;
    private CSBedValueView bedPointBalanceView;
    private NYXUser targetUser;
    private Present lastSentPresent;
    private int lastSentIndex;

    /**
     * A null body, such as a failed HTTP response, is ignored with no toast. After the switch, one
     * toast is shown only if a branch set toastStr.
     */
    private void handleSendResult(NYXResponse response) {
        if (response == null) {
            return;
        }
        String toastStr = null;
        // The isFinishing guards in the error branches stop dialogs from opening on an activity
        // that is already closing.
        switch (response.getCode()) {
            case 1000:
                removeFromBackpack();//去掉背包中的礼物
                // The extra is read through getExtras, so an intent without extras skips this
                // tracking.
                if (getIntent() != null && getIntent().getExtras() != null &&
                        getIntent().getExtras().getBoolean("is_from_group_chat", false)) {
                    CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, "click_send_gift_from_chatroom");
                }
                Present tempPresent = lastSentPresent;
                if (tempPresent != null) {
                    HashMap map = new HashMap();
                    map.put("itemId", tempPresent.present_id + "");
                    map.put("num", tempPresent.present_no + "");
                    map.put("payment", tempPresent.present_price + "");//价格
                    MobclickAgent.onEventValue(DoveboxApp.getInstance(), "send_gift", map, 1);
                }
                // When a charm scoreboard is present but its status is not "1" or its info is
                // empty, toastStr stays null and no toast appears. A plain success toast is shown
                // only when there is no scoreboard at all.
                if (response.data != null && response.data.charm_scoreboard != null) {
                    if (TextUtils.equals(response.data.charm_scoreboard.status, "1")
                            && !TextUtils.isEmpty(response.data.charm_scoreboard.info)) {
                        toastStr = response.data.charm_scoreboard.info + ", 魅力值加" + response.data.charm_scoreboard.inc;
                    }
                } else {
                    toastStr = "赠送礼物成功！";
                }
                Present giftMessage = new Present(tempPresent);
                // The price is converted first and the price type second, because normalizePrice
                // reads the original type. For example, type 2 with price 5000 becomes price 5,
                // then type 1.
                giftMessage = normalizePrice(giftMessage);
                giftMessage = normalizePriceType(new Present(giftMessage));
                // The recipient is saved as a recent IM contact before the gift message is sent to
                // toId.
                MqImUserStore.User user = MqImUserStore.getInstance().generateUser(targetUser);
                MqImUserStore.getInstance().insertOrUpdateRecentUser(user.userName, user.userInfo);
                MqMsgSendHelper.sendGiftMqMsg(giftMessage, toId);
                //发送成功后刷新账户
                refreshBalance(true);
                break;
            case 14001:
                if (isFinishing()) {
                    return;
                }
                DialogHelper.showResourceTwoButtonDialog(SendgiftAccostActivity.this,
                        android.R.drawable.ic_dialog_alert, R.string.verification_choce,
                        R.string.btn_alert_ok, R.string.send_gift_reach_limit).show();
                break;
            case 14002:
                if (isFinishing()) {
                    return;
                }
                // Code 14002 opens the recharge tips dialog with pay type 1. Codes 14006 and 14108
                // below use pay type 2.
                RechargeTipsDialogFragment coinsFragment = (RechargeTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, RechargeTipsDialogFragment.class);
                coinsFragment.setPayType(1);
                break;
            case 14006:
            case 14108:
                if (isFinishing()) {
                    return;
                }
                RechargeTipsDialogFragment silverFragment = (RechargeTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, RechargeTipsDialogFragment.class);
                silverFragment.setPayType(2);
                break;
            case 14103:
                if (isFinishing()) {
                    return;
                }
                DialogHelper.showResourceTwoButtonDialog(SendgiftAccostActivity.this,
                        android.R.drawable.ic_dialog_alert, R.string.send_gift_over_title,
                        R.string.btn_alert_ok, R.string.send_gift_over_content).show();
                break;
            default:
                // Unknown codes show the server message, or just the numeric code when the message
                // is empty.
                toastStr = TextUtils.isEmpty(response.getMsg()) ? response.getCode() + "" : response.getMsg() + "";
        }
        if (!TextUtils.isEmpty(toastStr)) {
            ToastUtil.showToast(toastStr);
        }
    }

    /**
     * The first successful page becomes the list and later pages are appended to it. Failed or
     * empty responses leave the grid as it is.
     */
    private void handlePresentsResponse(NYXResponse response) {
        if (response == null) {
            return;
        }
        if (response.data != null && response.data.presents != null && response.isSuccess()) {
            if (presents == null) {
                presents = response.data.presents;

            } else {
                presents.addAll(response.data.presents);
            }
            giftAdapter.setPresents(presents);
        }
    }

    /**
     * Scales the price in place by price type: type 1 divides by 100, so 500 becomes 5, and type 2
     * divides by 1000, so 5000 becomes 5. Other types are left unchanged.
     */
    private Present normalizePrice(Present present) {
        switch (present.price_type) {
            case 1:
                present.present_price = present.present_price / 100;
                break;
            case 2:
                present.present_price = present.present_price / 1000;
                break;
            default:
                break;
        }
        return present;
    }

    /**
     * Type 2 is rewritten as type 1 and every other type keeps its value; the object passed in is
     * changed and returned.
     */
    private Present normalizePriceType(Present present) {
        switch (present.price_type) {
            case 1:
                break;
            case 2:
                present.price_type = 1;
                break;
            default:
                break;
        }
        return present;
    }

    /**
     * This relies on lastSentIndex still pointing to the entry that was sent, because it indexes
     * presents directly.
     */
    private void removeFromBackpack() {
        if (giftAdapter == null || presents == null || presents.get(lastSentIndex) == null) {
            return;
        }
        // 背包礼物
        if (presents.get(lastSentIndex).price_type == 3) {
            // With 5 in the backpack and 2 sent, 3 are left and the entry stays; with 2 held and 2
            // sent, the result is 0 and the entry is removed from the grid.
            int leftNum = presents.get(lastSentIndex).backpack_num - lastSentPresent.present_no;
            if (leftNum > 0) {
                presents.get(lastSentIndex).backpack_num = leftNum;
            } else {
                presents.remove(lastSentIndex);
            }
            giftAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // A repeated tap, as judged by isRepeatTapOne, is ignored before any branch runs.
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne())
            return;
        switch (view.getId()) {
            case R.id.btn_recharge:
                CommonUtils.trackEvent("sendGiftP_charge_click");
                // Opens recharge with request code 74 and a slide-in animation.
                ActivityNav.startActivity(this, RechargeActivity.class, null, 74,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.view_top_back:
                //退出页面
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a slide out to the right.
        overridePendingTransition(0, com.l99.R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Unregisters to match the registration in onCreate, so events stop arriving at a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleHolder holder) {
        if (null != longbiBalanceView) {
            longbiBalanceView.setText(((int) holder.getValue()) + "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleValue doubleValue) {
        if (null != bedPointBalanceView) {
            bedPointBalanceView.setText(CommonUtils.formatNumber(doubleValue.getValue()));
        }
    }

    //接收粉丝团送礼物通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QuadInts quadInts) {
        // Gives the adapter the current user again and redraws the grid, so user-dependent cells
        // pick up the latest state.
        if (giftAdapter != null) {
            giftAdapter.setUser(DoveboxApp.getInstance().getCurrentUser());
            giftAdapter.notifyDataSetChanged();
        }
    }
}
