package com.l99.ui.register;

import android.widget.RelativeLayout;

import com.l99.base.CSBaseWebViewAct;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

/**
 * The user agreement page that the register step links to, on the app's H5 host like CSHelpAct.
 */
public class RegisterProtocolActivity extends CSBaseWebViewAct {
    public static String protocolUrl = AppConfigManager.h52Url + "/help/protocol.html";

    @Override
    protected void initWebView(WebView view) {
        view.loadUrl(protocolUrl);
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle("用户协议");
        headerBackTopView.setBackVisible(true);
    }

    @Override
    protected RelativeLayout createContainerView() {
        return null;
    }
}
