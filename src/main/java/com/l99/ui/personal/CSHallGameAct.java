/*
 * Full-screen web view with the header hidden. It opens the bet page under the configured H5 base
 * URL through `evaluateJs` and overrides the back key so it closes the screen with a slide
 * animation.
 */
package com.l99.ui.personal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.R;
import com.l99.base.CSBaseWebViewAct;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

public class CSHallGameAct extends CSBaseWebViewAct {

    @Override
    protected RelativeLayout createContainerView() {
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    private WebView pageWebView;

    /**
     * The `ticket` and `expire` query values are empty in this URL.
     */
    private String gameUrl = AppConfigManager.h52Url + "/bet/index.html?ticket=&expire=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evaluateJs(gameUrl);
    }

    @Override
    protected void initWebView(WebView webView) {
        pageWebView = webView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When `isRepeatTapOne()` returns true, the back key does nothing at all.
        if (!com.l99.bedutils.text.CommonUtils.isRepeatTapOne())
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        // Back is always reported as handled, so the base class never processes it, even when the
        // repeat-tap check skipped finishing.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
