/*
 * Shows the VIP purchase screen: it loads a list of recharge options from the server, opens a
 * pay-type dialog when one is picked, waits for a payment-result broadcast and, on success, asks
 * the server for the stored order and acts on its result code. The view is built through
 * setupViews, which registers the click handler and the broadcast receiver and then starts
 * loadRecharges; showRecharges fills the shared rechargeList that the adapter and click handler
 * both read. A "9000" result in the broadcast leads to createOrder and then handleOrderResponse.
 * accountId is compared with the current user's id in several places to decide whether the
 * purchase is for the user or a gift to someone else.
 */
package com.l99.ui.personal.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Recharge;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectPayTypeDialogFragment;
import com.l99.notify.number.QuadInts;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ListViewForScrollView;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class VIPBuyFragment extends BaseFrag {

    private ListViewForScrollView vipTypeList;
    private View rootView;
    private TextView vipTextView;
    private String vipExpired;
    private RechargeAdapter adapter;
    /**
     * Starts as the current user's id; setHeaderTop may replace it with the "account_id" argument.
     * Later comparisons with the current user's id tell a self-purchase from a gift.
     */
    private long accountId = DoveboxApp.getInstance().getCurrentUser().account_id;
    /**
     * The same list instance is handed to RechargeAdapter and read by the click handler, so
     * clearing and refilling it changes what both see.
     */
    private List<Recharge> rechargeList = new ArrayList<>();
    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the argument is absent, the current user's id is used, so the screen behaves as a
            // self-purchase.
            accountId = arguments.getLong("account_id", DoveboxApp.getInstance().getCurrentUser().account_id);
        }
        // The title follows accountId: equal to the current user gives buy_member, any other id
        // gives give_member.
        headerTop.setTitle(getString(accountId == DoveboxApp.getInstance().getCurrentUser().account_id ? R.string.buy_member : R.string.give_member));
        headerTop.setBackVisible(true);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_frag_setting_vipbuy, null);
        setupViews();
        return rootView;
    }

    /**
     * Needs rootView to be inflated already, since every lookup below goes through it.
     */
    private void setupViews() {
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user != null) {
            vipExpired = user.vip_expired;
        }
        vipTextView = (TextView) rootView.findViewById(R.id.vipbuy_text);

        TextView contactQq = (TextView) rootView.findViewById(R.id.contact_qq);
        CommonUtils.showQqNumber(mActivity, contactQq, contactQq.getText().toString());
        vipTypeList = (ListViewForScrollView) rootView.findViewById(R.id.vip_type_lists);
        vipTypeList.setDividerHeight(0);

        // For a VIP with a non-empty expiry string that string is shown in red. For a VIP with an
        // empty expiry, the layout's text stays but turns red. Non-VIP or missing users get the
        // vip_notify text in grey.
        if (user != null && user.isVip()) {
            if (!TextUtils.isEmpty(vipExpired)) {
                vipTextView.setText(vipExpired);
            }
            vipTextView.setTextColor(Color.RED);
        } else {
            vipTextView.setText(getResources().getString(R.string.vip_notify));
            vipTextView.setTextColor(Color.parseColor("#858484"));
        }

        // The listeners are attached before the request starts, and the click handler tolerates an
        // empty list, so taps before data arrives do nothing.
        setupListeners();
        loadRecharges();
    }


    public void setupListeners() {
        vipTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the list are ignored; for example, with 3 items, position 3
                // returns early.
                if (position < 0 || position >= rechargeList.size()) {
                    return;
                }
                // The cover is hidden here and again when a payment result arrives.
                rootView.findViewById(R.id.rl_cover).setVisibility(View.INVISIBLE);
                showPayTypeDialog(rechargeList.get(position));
                if(rechargeList.get(position) != null) {
                    // The amount is turned into a string to use as the event parameter.
                    CommonUtils.trackEventWithParam(""+rechargeList.get(position).amount, "buyVIPP_charge_choose");
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter("zhifuchenggong");
        // Registered on the host activity, so it must be unregistered in onDestroy, which does so.
        mActivity.registerReceiver(payResultReceiver, intentFilter);
    }

    private void showPayTypeDialog(Recharge recharge) {
        SelectPayTypeDialogFragment payTypeDialog = ((SelectPayTypeDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, SelectPayTypeDialogFragment.class));
        // Passing accountId makes the dialog create the order for either the current user or the
        // gift recipient.
        payTypeDialog.setOrderInfo(accountId, recharge);
    }

    public void loadRecharges() {
        // Only onResponse is overridden; network failures fall to BaseApiCallback.
        ApiClient.getInstance().fetchTypeFour().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                // The body may be null; showRecharges returns early in that case.
                showRecharges(response.body());
            }
        });
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("zhifufanhui");
            // The broadcast is acted on only when its action matches the filter and the result
            // extra is present.
            if (intent.getAction().equals("zhifuchenggong") && result != null) {
                rootView.findViewById(R.id.rl_cover).setVisibility(View.INVISIBLE);
                // Only "9000" goes on to createOrder. The other listed values show a toast. Any
                // unlisted value, for example "1234", shows nothing but is still tracked as a
                // failure below.
                if (result.equals("9000")) {
                    createOrder();
                } else if (result.equals("8000")) {
                    ToastUtil.showToast(R.string.now_processing);
                } else if (result.equals("4000")) {
                    ToastUtil.showToast(R.string.order_pay_fail);
                } else if (result.equals("6001")) {
                    ToastUtil.showToast(R.string.user_cancel);
                } else if (result.equals("6002")) {
                    ToastUtil.showToast(R.string.network_error);
                }

                if (!result.equals("9000")) {
                    CommonUtils.trackEventWithParam(AppSessionState.getInstance().getPayTypeName() + " errorCode:" + result, "buyVIPP_charge_fail");
                }
            }
        }
    };


    /**
     * Returns without change on a null response, null data, an unsuccessful response, or a null or
     * empty list. In that case the previous items and adapter stay on screen.
     */
    private void showRecharges(NYXResponse stickHolesResp) {
        if (null == stickHolesResp || null == stickHolesResp.data || !stickHolesResp.isSuccess() || stickHolesResp.data.recharges == null
                || stickHolesResp.data.recharges.size() <= 0) {
            return;
        }
        // The contents are replaced, not appended, so a reload with 4 items leaves exactly 4 rows.
        if (rechargeList != null && rechargeList.size() > 0) {
            rechargeList.clear();
        }
        if(rechargeList != null) {
            rechargeList.addAll(stickHolesResp.data.recharges);
        }
        // A new adapter is created on each successful load, not reused.
        adapter = new RechargeAdapter(rechargeList);
        vipTypeList.setAdapter(adapter);
    }

    protected void createOrder() {
        // A null body returns with no toast. A transport failure shows order_create_fail.
        ApiClient.getInstance().fetchStoredOrder().enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
            @Override
            public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call, Response<com.l99.dovebox.common.data.dto.Response> response) {
                super.onResponse(call, response);
                com.l99.dovebox.common.data.dto.Response orderResp = response.body();
                if (null == orderResp) {
                    return;
                }
                handleOrderResponse(orderResp);
            }

            @Override
            public void onFailure(Call<com.l99.dovebox.common.data.dto.Response> call, Throwable t) {
                super.onFailure(call, t);
                showOrderCreateFail();
            }
        });
    }

    private void showOrderCreateFail() {
        ToastUtil.showToast(R.string.order_create_fail);
    }

    /**
     * Code 1000 means success. The listed codes map to fixed toasts, and any other code shows the
     * server message when it is non-empty. Every code other than 1000 is tracked as a failure
     * together with the pay type name.
     */
    private void handleOrderResponse(com.l99.dovebox.common.data.dto.Response resp) {
        int errorCode = resp.getCode();
        switch (errorCode) {
            case 1000:
                // Only a self-purchase updates the local user. A gift shows
                // help_other_become_vip_successs instead.
                if (accountId == DoveboxApp.getInstance().getCurrentUser().account_id) {
                    markUserAsVip();
                    ToastUtil.showMessage("VIP购买成功！尊享VIP拥有5大特权快去享用吧~");
                    // The source flags are checked in order and the first true one wins. For
                    // example, with both from_around and from_member_center set, only
                    // bought_vip_see_nearby is used. from_personal_frag also fires "bought_vip" at
                    // once.
                    String trackEventName = "";
                    if (getArguments() != null && getArguments().getBoolean("from_around")) {
                        trackEventName = "bought_vip_see_nearby";
                    } else if (getArguments() != null && getArguments().getBoolean("from_user_space_secret")) {
                        trackEventName = "bought_VIP_message";
                    } else if (getArguments() != null && getArguments().getBoolean("from_dashboard_vip_comment")) {
                        trackEventName = "bought_VIP_front_comment";
                    } else if (getArguments() != null && getArguments().getBoolean("from_dashboard_vip_comment_line")) {
                        trackEventName = "bought_want_front_comment";
                    } else if (getArguments() != null && getArguments().getBoolean("from_personal_frag")) {
                        CommonUtils.trackEvent("bought_vip");
                        trackEventName = "bought_vip_from_deline";
                    } else if (getArguments() != null && getArguments().getBoolean("from_user_space_become_vip")) {
                        trackEventName = "bought_VIP_see_photo";
                    } else if (getArguments() != null && getArguments().getBoolean("intenting_to_buy_vip")) {
                        trackEventName = "GoumaiVIPfalaba";
                    } else if (getArguments() != null && getArguments().getBoolean("bought_from_user_search_filter")) {
                        trackEventName = "bought_vip_see_nearby";
                    }else if(getArguments() != null && getArguments().getBoolean("from_member_center")){
                        trackEventName = "bought_vip_from_center";
                    }
                    else if (getArguments() != null && getArguments().getBoolean("key_from_common_access")) {
                        trackEventName = "bought_vip_see_visitor";
                    }else if(getArguments() != null && getArguments().getBoolean("key_from_lottery")){
                        trackEventName = "bought_vip_from_lottery";
                    }
                    else if(getArguments() != null && getArguments().getBoolean("is_from_room_list")){
                        trackEventName = "bought_vip_to_create_room";
                    }
                    else if (getArguments() != null && (getArguments().getBoolean("isFromHallSubFragment", false))) {
                        // This branch tracks its own event with the user's gender and leaves
                        // trackEventName empty, so the check below skips the generic event.
                        CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, "bought_VIP_by_system_message");
                    }

                    if (!TextUtils.isEmpty(trackEventName)) {
                        CommonUtils.trackEvent(trackEventName);
                    }

                    // This source therefore records both bought_VIP_see_photo and buy_success.
                    if (getArguments() != null && getArguments().getBoolean("from_user_space_become_vip")) {
                        Activity activity = mActivity;
                        if(null != activity){
                            CommonUtils.trackEvent("buy_success");
                        }
                    }

                } else {
                    ToastUtil.showToast(R.string.help_other_become_vip_successs);
                }
                CommonUtils.trackEventWithParam(AppSessionState.getInstance().getPayTypeName(), "buyVIPP_charge_success");
                Activity activity = mActivity;
                // On success, for self or gift, the host activity is closed unless it is already
                // finishing.
                if (null != activity && !activity.isFinishing()) {
                    mActivity.finish();
                }
                break;
            case 22001:
                ToastUtil.showToast(R.string.order_not_exist);
                break;
            case 22010:
                ToastUtil.showToast(R.string.order_has_canceled);
                break;
            case 22005:
                ToastUtil.showToast(R.string.order_has_closed);
                break;
            case 22008:
                ToastUtil.showToast(R.string.order_not_complete);
                break;
            case 22009:
                ToastUtil.showToast(R.string.order_not_confirm);
                break;
            case 10001:
                ToastUtil.showToast(R.string.server_internal_error);
                break;
            default:
                if (!TextUtils.isEmpty(resp.getMsg())) {
                    ToastUtil.showMessage(resp.getMsg());
                }
                break;
        }
        if (errorCode != 1000) {
            CommonUtils.trackEventWithParam(AppSessionState.getInstance().getPayTypeName() + " errorCode:" + errorCode, "buyVIPP_charge_fail");
        }
    }

    /**
     * Sets vip_flag to 1 on the current user object and stores it back. It then posts a QuadInts
     * event with all four values -1 to the default EventBus for any subscribers. The user must be
     * non-null here.
     */
    private void markUserAsVip() {
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        user.vip_flag = 1;
        DoveboxApp.getInstance().setCurrentUser(user);
        EventBus.getDefault().post(new QuadInts(-1, -1, -1, -1));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in setupListeners.
        if (payResultReceiver != null) {
            mActivity.unregisterReceiver(payResultReceiver);
        }
        super.onDestroy();
    }

    /**
     * Holds the fragment's own list reference, so it reflects whatever showRecharges last put
     * there.
     */
    private class RechargeAdapter extends BaseAdapter {

        List<Recharge> items;

        RechargeAdapter(List<Recharge> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, and the row layout is inflated only when none is
            // given.
            Recharge recharge = items.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_vip_type, parent, false);
            }
            TextView desc = (TextView) convertView.findViewById(R.id.vip_desc);
            TextView month = (TextView) convertView.findViewById(R.id.months_vip);
            TextView contentDesc = (TextView) convertView.findViewById(R.id.content_desc);
            View line = convertView.findViewById(R.id.line);
            // The divider is hidden on the last row only. Both branches set visibility because
            // recycled rows keep their previous state.
            if (position == items.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            // With a content description, the title sits at the top with a 12dp top margin.
            // Without one, it is centred vertically. Both cases use a 65dp left margin, and new
            // params are built on each bind so recycled rows keep no stale layout.
            if (!TextUtils.isEmpty(recharge.desc)) {
                contentDesc.setText(recharge.desc);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeParams.setMargins(com.l99.image2.CommonUtils.dp2px(mActivity, 65), com.l99.image2.CommonUtils.dp2px(mActivity, 12), 0, 0);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                desc.setLayoutParams(relativeParams);
            } else {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeParams.setMargins(com.l99.image2.CommonUtils.dp2px(mActivity, 65), 0, 0, 0);
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                desc.setLayoutParams(relativeParams);
            }

            // show_type is concatenated into text, so the month label is set on every bind.
            if (!TextUtils.isEmpty("" + recharge.show_type)) {
                month.setText("" + recharge.show_type);
            }

            ((GradientDrawable) month.getBackground()).setColor(com.l99.bedutils.text.CommonUtils.getColorById(R.color.title_select));

            desc.setText(recharge.title);

            TextView price = (TextView) convertView.findViewById(R.id.item_vip_price);
            // The price is the amount with a currency suffix; for example, amount 30 gives "30元".
            price.setText(recharge.amount + "元");
            return convertView;
        }
    }
}
