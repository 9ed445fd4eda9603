/*
 * Launches UnionPay payment for a trade number and reports the outcome to the app's pay screens by
 * broadcast. onCreate reads the number from the "tn" query parameter of the intent's data URI or,
 * failing that, from the "tn" extra, and starts payment only when the number is non-empty.
 * startUnionPay shows an install prompt when the plugin call returns 2 or -1. onActivityResult
 * maps "success", "fail" and "cancel" to codes 9000, 4000 and 6001 on the "zhifuchenggong" action,
 * then finishes. DoveboxApp.isPaying is cleared both there and in onDestroy.
 */
package com.l99.ui.upmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.base.BaseAct;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.unionpay.UPPayAssistEx;

public class UpmpActivity extends BaseAct {
	private String tradeNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackground();
		// The URI takes precedence over extras. If neither is present, tradeNo stays null and no
		// payment is started.
		if (getIntent().getData() != null) {
			readTradeNo(getIntent().getData());
		} else if (getIntent().getExtras() != null) {
			readTradeNo(getIntent().getExtras());
		}
		if (!TextUtils.isEmpty(tradeNo)) {
			startUnionPay();
		}
	}

	private void startUnionPay() {
		// Any return value other than 2 or -1 skips the install dialog here.
		int ret = UPPayAssistEx.startPay(this, null, null, tradeNo, "00");
		// 支付控件未安装或不可用时提示安装
		if (ret == 2 || ret == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing install reports 8001, a code distinct from the 6001 sent when the
					// user declines.
					UPPayAssistEx.installUPPayPlugin(UpmpActivity.this);
					broadcastPayResult("8001");
					finish();
				}
			});
			builder.setNegativeButton("",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					broadcastPayResult("6001");
					finish();
				}
			});
			// Dismissing the dialog with back finishes without any broadcast, unlike both buttons.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.create().show();
		}
	}
	
	private void broadcastPayResult(String result){
		Intent intent = new Intent("zhifuchenggong");
		// Restricting the broadcast to this package limits delivery to this app's own receivers.
		intent.setPackage(getPackageName());
		intent.putExtra("zhifufanhui", result); // the name the pay screens read
		DoveboxApp.getInstance().sendBroadcast(intent);
	}
	
	private void readTradeNo(Bundle extras){
		tradeNo = extras.getString("tn"); // the name SelectPayTypeDialogFragment puts it under
	}
	
	private void readTradeNo(Uri uri){
		tradeNo = uri.getQueryParameter("tn");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DoveboxApp.isPaying = false;
	}

	@Override
	protected View getContainerView() {
		return null;
	}

	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null result intent finishes without broadcasting; isPaying is then cleared only by
		// onDestroy.
		if (data == null) {
			this.finish();
			return;
		}

		String msg = "";
		/*****************************************************************
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 ****************************************************************/
		
		String result = data.getExtras().getString("pay_result");
		Intent intent = null;
		DoveboxApp app;
		// A result string other than the three handled ones sends no broadcast, but the toast, the
		// isPaying reset and finish still run.
		if (result.equalsIgnoreCase("success")) {
			msg = "";
			// Only success sets RESULT_OK for the calling activity.
			this.setResult(RESULT_OK);
			intent = new Intent("zhifuchenggong");
			intent.setPackage(getPackageName());
			intent.putExtra("zhifufanhui", "9000");
			app = DoveboxApp.getInstance();
			app.sendBroadcast(intent);
		} else if (result.equalsIgnoreCase("fail")) {
			msg = "";
			intent = new Intent("zhifuchenggong");
			intent.setPackage(getPackageName());
			intent.putExtra("zhifufanhui", "4000");
			app = DoveboxApp.getInstance();
			app.sendBroadcast(intent);
		} else if (result.equalsIgnoreCase("cancel")) {
			msg = "";
			intent = new Intent("zhifuchenggong");
			intent.setPackage(getPackageName());
			intent.putExtra("zhifufanhui", "6001");
			app = DoveboxApp.getInstance();
			app.sendBroadcast(intent);
		}

		ToastUtil.show(msg);
		DoveboxApp.isPaying = false;
		this.finish();
	}
}
