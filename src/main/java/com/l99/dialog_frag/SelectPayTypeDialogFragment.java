/*
 * Lets the user pick one of two payment layers, creates a recharge order on the server, fetches it
 * again, then opens the matching payment screen. setOrderInfo must supply a non-zero target id and
 * a Recharge first: onCreateView reads recharge.amount, and onStart dismisses when either value is
 * missing. The confirm button calls createOrder, which chains submitRecharge,
 * handleCreateResponse, queryOrder and handleOrderResult. orderInProgress and the shared
 * ProgressDialog guard that chain, and its failure branches reset them through resetPending.
 * payMethod carries the chosen code as a string through each step.
 */
package com.l99.dialog_frag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.Recharge;
import com.l99.bed.wxapi.WeixinPayActivity;
import com.l99.bed.wxapi.payinfo.WXinfo;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.dovebox.common.data.dto.PayData;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.SpHelper;
import com.l99.ui.pay.Externalpartner;
import com.l99.ui.upmp.UpmpActivity;
import com.l99.widget.ToastUtil;

import retrofit2.Call;

public class SelectPayTypeDialogFragment extends CSBaseDialogFragment {

    @BindView(R.id.weixin_change_layer)
    RelativeLayout mWeixinChangeLayer;
    @BindView(R.id.alipay_change_layer)
    RelativeLayout mAlipayChangeLayer;

    @BindView(R.id.cb_dynamic)
    CheckBox mCbDynamic;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    @BindView(R.id.weixin_select)
    ImageView mWeixinSelect;
    @BindView(R.id.alipay_select)
    ImageView mAlipaySelect;


    /**
     * Set in onCreateView and released in onDestroyView, after which the bound view fields are
     * null.
     */
    private Unbinder unbinder;
    private long targetId;
    private Recharge recharge;
    private PayData payData;
    private ProgressDialog progressDialog;
    /**
     * Null until a layer is tapped, then "5" or "12", the codes that handleOrderResult switches
     * on.
     */
    private String payMethod;
    /**
     * True from createOrder until resetPending runs. It blocks a second submission and makes
     * onStart close the dialog if it restarts mid-order.
     */
    private boolean orderInProgress;

    @OnClick(R.id.close)
    public void close(View view){
        // Allowing state loss lets the close go through even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout params are applied.
        View view = inflater.inflate(R.layout.dialog_pay_way_layer,null,false);
        unbinder = ButterKnife.bind(this,view);
        View.OnClickListener payWayLayerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both check marks are hidden first, so only the tapped layer's mark shows
                // afterward.
                mAlipaySelect.setVisibility(View.GONE);
                mWeixinSelect.setVisibility(View.GONE);
                CommonUtils.trackEvent("myBillP_charge_choose");
                switch (v.getId()) {
                    case R.id.weixin_change_layer:
                        CommonUtils.trackEventWithParam("微信支付", "myAccountP_payMethod_choose");
                        // String.valueOf(5) yields "5", which matches case "5" in
                        // handleOrderResult.
                        payMethod = String.valueOf(5);
                        AppSessionState.getInstance().setPayTypeName("微信");
                        mWeixinSelect.setVisibility(View.VISIBLE);
                        break;
                    case R.id.alipay_change_layer:
                        CommonUtils.trackEventWithParam("支付宝支付", "myAccountP_payMethod_choose");
                        payMethod = String.valueOf(12);
                        AppSessionState.getInstance().setPayTypeName("支付宝");
                        mAlipaySelect.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        // recharge must already be set here; an amount of 30, for example, shows as the price on
        // the button.
        mTvConfirm.setText("确认支付：" + recharge.amount + "元");
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen layer no order is created, and only a prompt toast appears.
                if (!TextUtils.isEmpty(payMethod)) {
                    createOrder(payMethod, recharge.recharge_id);
                } else {
                    ToastUtil.showToast("请选择支付方式");
                }
            }
        });
        mWeixinChangeLayer.setOnClickListener(payWayLayerClick);
        mAlipayChangeLayer.setOnClickListener(payWayLayerClick);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings so the fragment no longer holds the destroyed views.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing recharge, a zero target id or an order already underway closes the dialog.
        if(recharge ==null || targetId == 0 || orderInProgress){
            dismissAllowingStateLoss();
        }
        // Stretches the dialog to the full screen width stored on the app object.
        setWidth(DoveboxApp.screenWidth);
        setupWindow();
    }

    public void setOrderInfo(long targetId, Recharge recharge) {
        this.targetId = targetId;
        this.recharge = recharge;
    }

    /**
     * synchronized together with the orderInProgress check makes repeat taps return early until
     * resetPending clears the flag.
     */
    private synchronized void createOrder(final String payMethod, final int rechargeId) {
        if (orderInProgress) {
            return;
        }
        orderInProgress = true;

        // The progress dialog is built once and reused; later calls only show it again with the
        // same message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(DoveboxApp.getInstance().getString(R.string.order_creating));
            progressDialog.setCanceledOnTouchOutside(false);
            // Not cancelable, so it stays up until resetPending dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage(DoveboxApp.getInstance().getString(R.string.order_creating));
            progressDialog.show();
        }

        // Proceeds only when online and recharge is set. The amount is sent twice as text, and the
        // checkbox state goes along with the request.
        if (NetworkUtils.isNetworkAvailable() && recharge != null) {
            ApiClient.getInstance()
                    .submitRecharge(targetId, String.valueOf(recharge.amount),
                            String.valueOf(recharge.amount), payMethod, rechargeId, mCbDynamic.isChecked())
                    .enqueue(new BaseApiCallback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            super.onResponse(call, response);
                            Response responseModel = response.body();
                            // An empty body ends the chain and clears the pending state, so
                            // confirm can be tried again.
                            if (responseModel == null) { resetPending(); return; }
                            handleCreateResponse(responseModel, payMethod);
                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {
                            super.onFailure(call, t);
                            resetPending();
                        }
                    });
        } else {
            // When offline or without a recharge, shows the network error and clears the pending
            // state at once.
            ToastUtil.showToast(R.string.network_error);
            resetPending();
        }
    }

    private void handleCreateResponse(@NonNull Response createResp, final String payMethod) {
        // On success the response fields are copied into a new PayData, which queryOrder and
        // handleOrderResult read later.
        if (createResp.isSuccess()) {
            payData = new PayData();
            payData.setOrder_id(createResp.data.order_id);
            // The order id is also written to preferences under "order_id" and committed right
            // away.
            SpHelper.putString("order_id", String.valueOf(createResp.data.order_id));
            SpHelper.commit();
            payData.setAccount_id(createResp.data.account_id);
            payData.setTarget_id(createResp.data.target_id);
            payData.setCard_id(createResp.data.card_id);
            payData.setAmount(createResp.data.amount);
            payData.setObtain(createResp.data.obtain);
            payData.setOrder_no(createResp.data.order_no);
            payData.setAdd_time(createResp.data.add_time);
            payData.setFormat_add_time(createResp.data.format_add_time);
            payData.setPaid_time(createResp.data.paid_time);
            payData.setFormat_paid_time(createResp.data.format_paid_time);
            payData.setOrder_statu(createResp.data.order_statu);
            payData.setPayment_id(createResp.data.payment_id);
            payData.setPayment_type(createResp.data.payment_type);
            payData.setReturned(createResp.data.returned);
            payData.setIp_address(createResp.data.ip_address);
            // The weixin payload is kept on PayData so that startWeixinPay can use it after the
            // second request.
            final WXinfo weixinInfo = createResp.data.weixin;
            payData.setWxInfo(weixinInfo);
            queryOrder(payMethod);

        } else if (createResp.getCode() == 27001) {
            resetPending();
            DialogHelper.showResourceOneButtonDialog(activity, android.R.drawable.ic_dialog_info,
                    R.string.tips, R.string.known,
                    "首次充值的用户才可以购买！").show();

        } else {
            ToastUtil.showToast(createResp.getMsg());
            resetPending();
        }
    }

    private void resetPending() {
        orderInProgress = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the just-created order by id, and only a successful reply here leads to a payment
     * screen.
     */
    private void queryOrder(final String payMethod) {
        ApiClient.getInstance()
                .fetchOrder(payData.getOrder_id())
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        super.onResponse(call, response);
                        Response responseModel = response.body();
                        if (responseModel == null) { resetPending(); return; }
                        handleOrderResult(responseModel, payMethod);
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        super.onFailure(call, t);
                        resetPending();
                    }
                });
    }

    private void handleOrderResult(Response response, final String payMethod) {
        // Pending state is cleared first, so the progress dialog closes whatever the result.
        resetPending();
        // Nothing is shown or launched when the host activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            if (response.isSuccess()) {
                switch (payMethod) {
                    case "5":
                        final WXinfo weixinInfo = payData.getWxInfo();
                        startWeixinPay(weixinInfo);
                        break;
                    case "12":
                        Intent it = new Intent();
                        Bundle bunde = new Bundle();
                        it.setClass(activity, Externalpartner.class);
                        bunde.putString("no", payData.getOrder_no());
                        bunde.putString("id", String.valueOf(payData.getOrder_id()));
                        // String concatenation turns the amount into text for the extra.
                        bunde.putString("je", "" + recharge.amount);
                        bunde.putString("na", DoveboxApp.getInstance().getString(R.string.bed_charge));
                        it.putExtras(bunde);
                        // Because the activity starts it, the result for request code 500 goes to
                        // the host activity, not to this fragment.
                        activity.startActivityForResult(it, 500);
                        break;
                    case "41":
                        // Code "41" starts a further request, and the dismiss below runs before
                        // that reply arrives.
                        requestUnionPayTn();
                        break;
                }
                // Closes on any successful order, including a payMethod that matches no case.
                dismissAllowingStateLoss();
            } else {
                ToastUtil.showToast(response.getMsg());
            }
        }
    }

    private void startWeixinPay(WXinfo weixinInfo) {
        // A null weixin payload shows a toast instead of launching the pay screen.
        if (weixinInfo != null) {
            String prepayId = weixinInfo.getPrepayid();
            String noncestr = weixinInfo.getNoncestr();
            String timestamp = weixinInfo.getTimestamp();
            String sign = weixinInfo.getSign();
            WeixinPayActivity.launch(activity, prepayId, noncestr, timestamp, sign);
        } else {
            ToastUtil.showToast("网络不稳定，请求失败");
        }
    }

    private void requestUnionPayTn() {
        // Calls cancelOrder with the order id and passes a non-null reply to startUnionPay, which
        // reads its tn field.
        ApiClient.getInstance()
                .cancelOrder(payData.getOrder_id())
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        super.onResponse(call, response);
                        Response responseBody = response.body();
                        // A null body returns without a toast and without calling resetPending.
                        if (responseBody == null) return;
                        startUnionPay(response.body());
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        super.onFailure(call, t);
                        resetPending();
                    }
                });
    }

    private void startUnionPay(Response response) {
        // The tn string from the reply is the only extra passed to UpmpActivity; a failed reply
        // shows its message as a toast instead.
        if (response.isSuccess()) {
            String tn = response.data.tn;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(activity, UpmpActivity.class);
            bundle.putString("tn", tn);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            ToastUtil.showToast(response.getMsg());
        }
    }
}
