/*
 * Shows the user's coin, silver and points balances in a list header above a list of recharge
 * packages, and runs the payment flow when a package is tapped. getContainerView builds the views
 * and starts two requests at once: the account balances (refreshData) and the package list
 * (loadRechargeList). When the package list arrives, refreshData runs again and uses the cached
 * account data if it has already loaded. A tapped package opens a pay-type dialog, and the outcome
 * comes back as a "zhifuchenggong" broadcast. The success code there triggers a server check of
 * the stored order, and handlePayResult on code 1000 tracks events, posts RechargeSuccessEvent,
 * may mark the user VIP, refetches the balance and finishes the activity.
 */
package com.l99.ui.pay.rechargelongbi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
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
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectPayTypeDialogFragment;
import com.l99.notify.number.DoubleHolder;
import com.l99.notify.number.DoubleValue;
import com.l99.notify.number.QuadInts;
import com.l99.event.pay.RechargeSuccessEvent;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * As a click listener it only reacts to the rl_cover view and shows a retry hint; any other view
 * id is ignored.
 */
public class RechargeLongbiFragment extends BaseFrag implements View.OnClickListener {

    /**
     * The adapter holds this same list instance, so updates must clear and refill it in place and
     * then call notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * the old rows.
     */
    private final List<Recharge> rechargeList = new ArrayList<>();
    private final List<Recharge> pendingRecharges = new ArrayList<>();

    private RechargeAdapter adapter;


    private View rootView;

    private View headerView;

    private TextView goldNumText;
    private TextView bedPointText;
    private TextView pointsText;

    /**
     * Captured in setHeaderTop and passed to the pay-type dialog with the chosen package as the
     * order's account.
     */
    private long accountId;

    /**
     * dataLoaded and accountResponse are set together in handleAccountResponse and form the cache
     * that loadData(true) shows instead of making a network call.
     */
    private boolean dataLoaded;
    private NYXResponse accountResponse;
    private ListView listView;
    private Dialog progressDialog;
    /**
     * Index into rechargeList of the last tapped package, with header rows already subtracted;
     * handlePayResult reads it later to decide whether to mark the user VIP. It starts at 0 before
     * any tap.
     */
    private int selectedPosition;
    /**
     * Guards registration so repeated onStart calls register the receiver once, and lets onDestroy
     * unregister only what was registered.
     */
    private boolean receiverRegistered;

    @Override
    protected void setHeaderTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
        // Reads account_id from the current user without a null check, so a logged-in user is
        // required when the header is set up.
        accountId = DoveboxApp.getInstance().getCurrentUser().account_id;
    }

    @Override
    protected View getContainerView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.act_zhifuxuanze, null);
        // Must run after rootView is inflated, because it looks up listView inside rootView; the
        // adapter and header below depend on listView being set.
        initListView();
        adapter = new RechargeAdapter(mActivity, rechargeList);
        listView.setAdapter(adapter);
        // The header becomes list row 0, which is why click positions are shifted by
        // getHeaderViewsCount in initListView.
        headerView = inflater.inflate(R.layout.head_recharge_money, null);
        goldNumText = (TextView) headerView.findViewById(R.id.id_settings_gold_num);
        bedPointText = (TextView) headerView.findViewById(R.id.id_settings_bed_point);
        pointsText = (TextView) headerView.findViewById(R.id.points_num);

        headerView.findViewById(R.id.points_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openPointShop(mActivity);
                CommonUtils.trackEvent("myAccountP_shop_click");
            }
        });

        headerView.findViewById(R.id.exchange_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that repeats too quickly, so the click event is tracked once per
                // deliberate tap.
                if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()){
                    return;
                }
                CommonUtils.trackEvent("myAccountP_change_click");
            }
        });

        listView.addHeaderView(headerView);

        // The two requests run concurrently and may complete in either order; handleRechargeList
        // calls refreshData again so the header is filled whichever arrives first.
        refreshData();
        loadRechargeList();
        return rootView;
    }


    private void refreshData() {
        loadData(true);
    }

    // When notify is true, cached account data is shown if present and no balance events are posted.
    private void loadData(final boolean notify) {
        if (notify) {
            if (dataLoaded && accountResponse != null) {
                showAccountInfo(accountResponse);
                return;
            }
        }
        // Reached when notify is false, or when notify is true but nothing is cached yet.
        ApiClient.getInstance().fetchAccountInfo().enqueue(new BaseApiCallback<NYXResponse>() {

            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                // response.body() can be null for a non-success HTTP status; handleAccountResponse
                // returns early in that case.
                handleAccountResponse(response.body(), notify);
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable e) {
                super.onFailure(call, e);
                dismissProgress();
            }
        });
    }

    private void handleAccountResponse(NYXResponse response, boolean notify) {
        // The callback can arrive after the fragment is detached, when the header TextViews no
        // longer belong to a visible screen.
        if (!isAdded()) return;
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user == null || response == null)
            return;

        if (response.data == null)
            return;

        dataLoaded = true;
        accountResponse = response;
        showAccountInfo(response);
        // loadData is only called through refreshData, which passes true, so in the shown code
        // these balance events are never posted from here.
        if (!notify) {
            // The cast truncates the coin balance, e.g. 12.9 becomes 12.
            EventBus.getDefault().post(new DoubleHolder((int) response.data.longbi_money));
            EventBus.getDefault().post(new DoubleValue(response.data.bed_money));
        }
    }

    private void showAccountInfo(NYXResponse response) {
        // The int cast drops any fraction, e.g. 1234.7 is shown as "1234".
        String goldNum = "" + (int) response.data.longbi_money + "";
        SpannableString span = buildPriceSpan(goldNum, goldNum + " 金币");
        goldNumText.setText(span);

        String bedPointNum = CommonUtils.formatNumber(response.data.bed_money);
        SpannableString span1 = buildPriceSpan(bedPointNum, bedPointNum + " 银币");
        bedPointText.setText(span1);

        String points = "" + response.data.points;
        SpannableString span2 = buildPriceSpan(points, points + " 积分");
        pointsText.setText(span2);
    }

    @NonNull
    private SpannableString buildPriceSpan(String num, String text) {
        SpannableString span = new SpannableString(text);
        StyleSpan span1 = new StyleSpan(Typeface.BOLD);
        span.setSpan(span1, 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes 14 a dip value, so the unit text scales with screen density.
        AbsoluteSizeSpan span2 = new android.text.style.AbsoluteSizeSpan(14, true);
        span.setSpan(span2, num.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }


    private void loadRechargeList() {

        ApiClient.getInstance().fetchTypeTen().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                handleRechargeList(response.body());
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable e) {
                super.onFailure(call, e);
                dismissProgress();
            }
        });
    }

    private void handleRechargeList(NYXResponse response) {
        // Guards against a callback arriving after the fragment has lost its activity.
        if (mActivity == null) return;

        if (response == null) return;

        if (response.isSuccess()) {
            // A success with a null or empty list leaves the previously shown packages unchanged.
            if (response.data.recharges != null && response.data.recharges.size() > 0) {
                rechargeList.clear();
                rechargeList.addAll(response.data.recharges);
                adapter.notifyDataSetChanged();
                // Re-renders the header; if the account request already finished, the cached
                // response is shown without a new request.
                refreshData();
            }
        } else {
            final String msg = response.getMessage();
            // A failure with an empty message shows nothing to the user.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showText(msg);
            }
        }
    }

    private void dismissProgress() {
        if (!isAdded()) return;
        if (mActivity == null) return;

        // Avoids touching a dialog whose activity is already finishing.
        if (mActivity.isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.lv_recharge_longbi);
        // A transparent cache color hint keeps the list from drawing a solid background while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setSelector(R.drawable.list_noitem_transpan_selector);
        // throttleFirst passes the first click in each 2-second window and drops the rest, so a
        // double tap cannot open two pay dialogs.
        RxAdapterView.itemClicks(listView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        int headerViewsCount = listView.getHeaderViewsCount();
                        CommonUtils.trackEvent("myBillP_charge_choose");
                        // ListView positions count header rows. With the one header, tapping the
                        // first package gives 1 - 1 = 0, while tapping the header gives -1 and is
                        // rejected by the bounds check.
                        final int pos = integer - headerViewsCount;
                        if (pos >= 0 && pos < rechargeList.size()) {
                            final Recharge recharge = rechargeList.get(pos);
                            CommonUtils.trackEventWithParam(recharge.amount + "元", "myAccountP_charge_choose");
                            selectedPosition = pos;
                            rootView.findViewById(R.id.rl_cover).setVisibility(View.INVISIBLE);
                            showPayTypeDialog(recharge);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i != R.id.rl_cover) return;

        ToastUtil.showText("您可返回上一页面后再进入重试，谢谢！");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on the first onStart and unregistered in onDestroy.
        if (receiverRegistered) return;
        // This action and the "zhifufanhui" extra must match what the payment side broadcasts, or
        // no result is ever seen.
        IntentFilter intentFilter = new IntentFilter("zhifuchenggong");
        mActivity.registerReceiver(payResultReceiver, intentFilter);
        receiverRegistered = true;
    }

    private final BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String result = intent.getStringExtra("zhifufanhui");
            // Broadcasts with another action or without a result extra are ignored.
            if (!intent.getAction().equals("zhifuchenggong") || result == null)
                return;

            // The cover is hidden for every result, including codes not mapped to a message below.
            rootView.findViewById(R.id.rl_cover).setVisibility(View.INVISIBLE);
            // Only this result is checked with the server; the local result alone is not used to
            // confirm the order.
            if (result.equals("9000")) {
                checkPayResult();

                // Announces an app-wide money change as soon as the local success result arrives,
                // before the server check completes.
                Intent intent1 = new Intent("com.l99.bed.money.changed");
                DoveboxApp.getInstance().sendBroadcast(intent1);
            } else if (result.equals("8000")) {
                ToastUtil.showRes(R.string.now_processing);
            } else if (result.equals("4000")) {
                ToastUtil.showRes(R.string.order_pay_fail);
            } else if (result.equals("6001")) {
                ToastUtil.showRes(R.string.user_cancel);
            } else if (result.equals("6002")) {
                ToastUtil.showRes(R.string.network_error);
            }
            // Every result other than "9000", including unmapped ones, is tracked as a failure
            // with the pay type name and the raw code.
            if (!result.equals("9000"))
                CommonUtils.trackEventWithParam(AppSessionState.getInstance().getPayTypeName() + " errorCode:" + result,
                        "myAccountP_charge_fail");
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag is checked first.
        if (receiverRegistered) {
            mActivity.unregisterReceiver(payResultReceiver);
            receiverRegistered = false;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void checkPayResult() {
        // Asks the server for the stored order's status. A null body or a network failure both
        // fall back to the generic order-creation error.
        ApiClient.getInstance().fetchStoredOrder().enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {

            @Override
            public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call, Response<com.l99.dovebox.common.data.dto.Response> response) {
                if (response.body() == null) {
                    showOrderError("");
                    return;
                }
                handlePayResult(response.body());
            }

            @Override
            public void onFailure(Call<com.l99.dovebox.common.data.dto.Response> call, Throwable e) {
                super.onFailure(call, e);
                showOrderError("");
            }
        });
    }

    private void showOrderError(String msg) {

        // Both callers pass "", so the generic order_create_fail string is what they show.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showText(msg);
        } else {
            ToastUtil.showRes(R.string.order_create_fail);
        }
    }

    private void handlePayResult(com.l99.dovebox.common.data.dto.Response response) {
        final int status = response.getCode();
        switch (status) {
            case 1000:
                // getArguments() may be null, so each flag is read behind a null check; these
                // flags only choose which extra tracking events fire.
                if (getArguments() != null && getArguments().getBoolean("intenting_to_recharge", false)) {
                    CommonUtils.trackEvent("ChongLongBifalaba");
                }
                if (getArguments() != null && getArguments().getBoolean("is_from_create_mora_game", false)) {
                    if (getArguments().getInt("type", 0) == 1) {
                        // Reads the current user's gender without a null check, so a logged-in
                        // user is assumed here.
                        CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, "pay_from_set_gambling_paybox");
                    }
                    if (getArguments().getInt("type", 0) == 2) {
                        CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, "pay_from_accept_gambling_paybox");
                    }
                }
                if (getArguments() != null && getArguments().getBoolean("isFromHallSubFragment", false)) {
                    CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, "pay_by_system_message");
                }
                CommonUtils.trackEvent("bought_ChuangDian");
                CommonUtils.trackEvent("bought_LongBi");
                CommonUtils.trackEventWithParam(AppSessionState.getInstance().getPayTypeName(),
                        "myAccountP_charge_success");
                ToastUtil.showRes(R.string.pay_success);
                EventBus.getDefault().post(new RechargeSuccessEvent());
                // Bounds-checked because rechargeList may have been refilled between the tap and
                // this result.
                if (selectedPosition >= 0 && selectedPosition < rechargeList.size()) {
                    // Only packages with bg_type 0 set the local VIP flag.
                    if (rechargeList.get(selectedPosition).bg_type == 0) {
                        markUserVip();
                    }
                }

                // Refetches the balance so the new coin count is posted as a DoubleHolder event.
                // Failure falls to the default BaseApiCallback handling.
                ApiClient.getInstance().fetchAccountInfo().enqueue(new BaseApiCallback<NYXResponse>() {

                    @Override
                    public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                        if (response.body() != null) {
                            postLongbiChanged(response.body());
                        }
                    }
                });

                // The activity finishes without waiting for the refetch; postLongbiChanged only
                // posts an event or shows a toast and touches no fragment views, so it can still
                // run afterwards.
                mActivity.finish();


                break;
            case 10001:
                ToastUtil.showRes(R.string.server_internal_error);
                break;
            case 22008:
                ToastUtil.showRes(R.string.order_not_complete);
                break;
            case 22009:
                ToastUtil.showRes(R.string.order_not_confirm);
                break;
            case 22005:
                ToastUtil.showRes(R.string.order_has_closed);
                break;
            case 22010:
                ToastUtil.showRes(R.string.order_has_canceled);
                break;
            case 22001:
                ToastUtil.showRes(R.string.order_not_exist);
                break;
            default:
                if (!TextUtils.isEmpty(response.getMsg())) {
                    ToastUtil.showText(response.getMsg());
                }
                break;
        }
        // Every status other than 1000, including ones handled by the default branch, is tracked
        // as a charge failure with its code.
        if (status != 1000)
            CommonUtils.trackEventWithParam(AppSessionState.getInstance().getPayTypeName() + " errorCode:" + status,
                    "myAccountP_charge_fail");
    }

    private void postLongbiChanged(@NonNull NYXResponse response) {
        // On success the coin balance is truncated to int and posted; otherwise the server message
        // is shown as a toast.
        if (response.isSuccess() && response.data != null) {
            int lb = (int) response.data.longbi_money;
            EventBus.getDefault().post(new DoubleHolder(lb));
        } else {
            ToastUtil.showText(response.getMessage());
        }
    }

    private void markUserVip() {
        // Assumes a current user exists. The flag is written back through setCurrentUser, and then
        // a QuadInts event with all four values -1 is posted.
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        user.vip_flag = 1;
        DoveboxApp.getInstance().setCurrentUser(user);
        EventBus.getDefault().post(new QuadInts(-1, -1, -1, -1));
    }


    private void showPayTypeDialog(Recharge recharge) {
        SelectPayTypeDialogFragment dialog = (SelectPayTypeDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, SelectPayTypeDialogFragment.class);
        dialog.setOrderInfo(accountId, recharge);
    }

    /**
     * Caches the row's child views and stores itself as the row's tag in the constructor, so
     * getView can get it back from a recycled row without looking up the views again.
     */
    private class PayItemHolder {
        private final SimpleDraweeView picView;

        private final TextView descText;
        private final View threeElementLayout;
        private final TextView titleText;
        private final TextView flagText;
        private final TextView numberText;
        private final RelativeLayout upPart;
        private final TextView suipianText;

        public PayItemHolder(View convertView) {
            super();
            convertView.setTag(this);
            upPart = (RelativeLayout) convertView.findViewById(R.id.up_part);
            picView = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            threeElementLayout = convertView.findViewById(R.id.three_element_rl);
            titleText = (TextView) convertView.findViewById(R.id.tv_title);
            suipianText = (TextView) convertView.findViewById(R.id.tv_suipian);
            descText = (TextView) convertView.findViewById(R.id.tv_desc);
            flagText = (TextView) convertView.findViewById(R.id.tv_flag);
            numberText = (TextView) convertView.findViewById(R.id.tv_number);
            // The fragments line starts hidden; getView shows it only for items with debris > 0.
            suipianText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the fragment's shared rechargeList directly, so it always reflects that list's current
     * contents.
     */
    private class RechargeAdapter extends BaseAdapter {
        private final List<Recharge> items;
        private final Context context;

        public RechargeAdapter(Context context, List<Recharge> list) {
            this.context = context;
            this.items = list;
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
            // The ListView wraps this adapter for its header rows, so position 0 here is the first
            // package, not the header.
            final Recharge payitem = items.get(position);

            PayItemHolder holder;
            if (convertView != null) {
                holder = (PayItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_zhifu, parent, false);
                holder = new PayItemHolder(convertView);
            }
            // A recycled row may have had its description or flag hidden by an earlier item, so
            // every row is made visible again before the per-item checks hide views.
            holder.upPart.setVisibility(View.VISIBLE);
            // Fixes the upper part at 64 dp tall, converted to pixels for the current density.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.l99.bedutils.text.CommonUtils.dpToPx(64f));
            holder.upPart.setLayoutParams(lp);
            setItemVisible(holder.picView, holder.threeElementLayout, holder.titleText, holder.descText, holder.flagText, holder.numberText);
            holder.upPart.setBackgroundResource(R.color.white);

            ImageLoader.displaySizedImageAlt(holder.picView, payitem.bg_icon, com.l99.bedutils.text.CommonUtils.dpToPx(44f), com.l99.bedutils.text.CommonUtils.dpToPx(44f));
            // The title shows recharge_amount, while the price line below shows amount; these are
            // two separate fields of the package.
            holder.titleText.setText(getString(R.string.gold_num, String.valueOf(payitem.recharge_amount)));

            // the description is the part of the title after the full-width comma
            int readLocation = payitem.title.indexOf("，");

            // For a title "A，B" desc is "B"; with no full-width comma desc stays null, and with
            // the comma last desc is "". Both of those cases hide the description.
            String desc = null;
            if (readLocation >= 0) {
                desc = payitem.title.substring(readLocation + 1);
            }
            if (!TextUtils.isEmpty(desc)) {
                holder.descText.setText(desc);
            } else {
                holder.descText.setVisibility(View.GONE);
            }
            // When debris > 0, the word before the count is passed to SpanHelper.insertSmile with
            // the icon drawable at 12 by 14 dp.
            if (payitem.debris > 0) {
                String str = "碎片 x" + payitem.debris + " ";
                SpannableString spannableString = new SpannableString(str);
                SpanHelper.insertSmile("碎片", spannableString, R.drawable.icon_suipian, com.l99.bedutils.text.CommonUtils.dpToPx(12f), com.l99.bedutils.text.CommonUtils.dpToPx(14f));
                holder.suipianText.setText(spannableString, TextView.BufferType.SPANNABLE);
                holder.suipianText.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text keeps a recycled row from holding the previous item's fragment
                // count.
                holder.suipianText.setText("");
                holder.suipianText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(payitem.show_icon)) {
                holder.flagText.setText(payitem.show_icon);
            } else {
                holder.flagText.setVisibility(View.GONE);
            }
            // The price text comes from the rmb_num format string filled with the package amount.
            holder.numberText.setText(getString(R.string.rmb_num, String.valueOf(payitem.amount)));
            return convertView;
        }

    }

    /**
     * Makes all six row views visible; getView calls it for every row before the item-specific
     * checks that hide the description or flag.
     */
    protected void setItemVisible(ImageView picIv, View threeElementLayout, TextView upPartTitleTv, TextView upPartCategoryTv, TextView upPartSalesTv, TextView upPartPriceTv) {
        picIv.setVisibility(View.VISIBLE);
        threeElementLayout.setVisibility(View.VISIBLE);
        upPartTitleTv.setVisibility(View.VISIBLE);
        upPartCategoryTv.setVisibility(View.VISIBLE);
        upPartSalesTv.setVisibility(View.VISIBLE);
        upPartPriceTv.setVisibility(View.VISIBLE);
    }
}
