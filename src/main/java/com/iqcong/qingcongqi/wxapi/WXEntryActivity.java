package com.iqcong.qingcongqi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.l99.interfaces.ShareResultListener;
import com.l99.ui.login.thirdparty.WxAuthCallback;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Sign-in stand-in: the WeChat entry activity that the WeChat app would open with its answer.
 * No WeChat app or SDK is present here, so whoever opens it is told "not signed in": a pending
 * sign-in gets an auth-denied answer, a pending share the "refused" status (-4), and it closes.
 */
public class WXEntryActivity extends Activity {

    private static WxAuthCallback authCallback;
    private static ShareResultListener shareResultListener;

    public static void setAuthCallback(WxAuthCallback callback) {
        authCallback = callback;
    }

    public static void setShareResultListener(ShareResultListener listener) {
        shareResultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (authCallback != null) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            WxAuthCallback callback = authCallback;
            authCallback = null;
            callback.onAuthResponse(resp);
        } else if (shareResultListener != null) {
            ShareResultListener listener = shareResultListener;
            shareResultListener = null;
            listener.onResult(BaseResp.ErrCode.ERR_AUTH_DENIED);
        }
        finish();
    }
}
