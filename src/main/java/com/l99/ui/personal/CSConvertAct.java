/*
 * Web page that opens a lottery page under the configured H5 base URL. It adds an `auth` query
 * parameter made from the URL-encoded user agent and `isNew=true`, and reloads the page whenever
 * the activity restarts.
 */
package com.l99.ui.personal;

import android.widget.RelativeLayout;

import com.l99.base.CSBaseWebViewAct;
import com.l99.bedchat.R;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CSConvertAct extends CSBaseWebViewAct {

    @Override
    protected RelativeLayout createContainerView() {
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle(getResources().getString(R.string.convert));
        headerBackTopView.setBackVisible(true);
    }

    private WebView pageWebView;

    /**
     * The query string is appended to this field in `initWebView`, not in this initializer.
     */
    private String lotteryUrl = AppConfigManager.h52Url + "/calmeto-nyx-h5/lotteryPoint/lottery.html";

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads when the user comes back, so the page shows the current state; `pageWebView` is
        // set in `initWebView`.
        pageWebView.reload();
    }

    @Override
    protected void initWebView(WebView webView) {
        try {
            // URLEncoder with "UTF-8" encodes the user agent so that characters such as spaces or
            // '&' cannot break the query string.
            lotteryUrl += "?auth=" + URLEncoder.encode(getUserAgent(), "UTF-8");
            lotteryUrl += "&isNew=" + URLEncoder.encode("true", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(lotteryUrl);
        pageWebView = webView;
    }
}
