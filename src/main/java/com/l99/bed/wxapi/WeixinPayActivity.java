/*
 * Starts a WeChat payment for an order that already has a prepay id. launch packs the prepay id,
 * nonce, timestamp and sign into extras, and onCreate reads them back under the same keys.
 * sendPayRequest then builds a PayReq from them and hands it to WeChat. The activity shows nothing
 * and finishes on every path; when the request cannot be sent, it broadcasts a failure through the
 * application instance instead.
 */
package com.l99.bed.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.l99.DoveboxApp;
import com.l99.widget.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * [微信支付]<br/>
 */
public class WeixinPayActivity extends Activity {

	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(DoveboxApp.getInstance(), null);

	private PayReq payReq;
	private String prepayId;
	private String nonceStr;
	private String timeStamp;
	private String sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readExtras();
	}

	/**
	 * The keys written here must match the ones read in readExtras, or the request goes out with
	 * null fields.
	 */
	public static void launch(Activity activity, String prepayId, String nonceStr, String timeStamp, String sign) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(activity, WeixinPayActivity.class);
		bundle.putString("prepayid", prepayId);
		bundle.putString("nonceStr", nonceStr);
		bundle.putString("sign", sign);
		bundle.putString("timeStamp", timeStamp);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Without extras the activity finishes at once. If WeChat is not installed, a toast is shown
	 * and no request is sent.
	 */
	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			prepayId = extras.getString("prepayid");
			sign = extras.getString("sign");
			nonceStr = extras.getString("nonceStr");
			timeStamp = extras.getString("timeStamp");

			payReq = new PayReq();
			wxApi.registerApp("YOUR_WX_APP_ID");
			if (!wxApi.isWXAppInstalled()) {
				ToastUtil.show("您还未安装微信，不能使用微信支付哦，亲");
				finish();
				return;
			}
			sendPayRequest();
		} else {
			finish();
		}
	}

	private void sendPayRequest() {
		payReq.appId = "YOUR_WX_APP_ID";
		payReq.partnerId = "YOUR_WX_PARTNER_ID";
		payReq.packageValue = "Sign=WXPay";
		payReq.prepayId = prepayId;
		payReq.nonceStr = nonceStr;
		payReq.timeStamp = timeStamp;
		payReq.sign = sign;
		boolean success = wxApi.sendReq(payReq);
		if (success) {
			// 如果请求成功 关闭自己
			finish();
		} else {
			// A failed send is reported as action zhifuchenggong with extra zhifufanhui set to the
			// string 6001.
			Intent i = new Intent("zhifuchenggong");
			i.putExtra("zhifufanhui", "" + 6001);
			DoveboxApp.getInstance().sendBroadcast(i);
			finish();
		}
	}
}
