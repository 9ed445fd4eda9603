package com.l99.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Alipay payment screen (SelectPayTypeDialogFragment, request 500), given the order number
 * "no", id "id", amount "je" and title "na". Billing stand-in path: no Alipay SDK or app is part of
 * this build, so every order is answered unpaid: result "4000" (payment failed) goes out on the pay
 * screens' broadcast "zhifuchenggong" under "zhifufanhui", and the screen closes cancelled.
 */
public class Externalpartner extends Activity {

    static final String RESULT_FAILED = "4000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("zhifuchenggong");
        result.setPackage(getPackageName());
        result.putExtra("zhifufanhui", RESULT_FAILED);
        sendBroadcast(result);
        setResult(RESULT_CANCELED);
        finish();
    }
}
