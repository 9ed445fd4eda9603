/*
 * Loads a points-mall web page into the base web-view activity. In debug mode it uses a fixed full
 * address; otherwise it uses the configured point-shop base joined to a relative path. It loads
 * the page again when re-launched with the same_page flag. The system back key, the header back
 * arrow and a switch away from the mall tab all go through exitPage, which steps back in the web
 * history before finishing. The header option button opens a menu whose items load record or
 * address pages into the same web view. EventBus registration is held from onCreate until
 * onDestroy.
 */
package com.l99.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.DoveboxApp;
import com.l99.base.CSBaseWebViewAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.contant.WebUrls;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.CSMallActivityGroup;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 积分商城Act.
 */
public class CSPointShopAct extends CSBaseWebViewAct {
    private Dialog dialog;

    /**
     * path is rewritten in place on the first non-debug load; later loads in onCreate or
     * onNewIntent skip the prefix step once the text contains "http".
     */
    private String path = "/calmeto-nyx-h5/showGift.html?ticket=&expire=&colorType=1";
    private String fullUrl = AppConfigManager.h5DevUrl + "/calmeto-nyx-h5/showGift.html?ticket=&expire=&colorType=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus refuses to register the same subscriber twice, so the isRegistered check guards
        // that call.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        String url;
        // The debug flag is read again on each load, so changing the mode takes effect the next
        // time the page is opened or re-opened.
        if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
            url = fullUrl;
        } else {
            // 相对路径补全为完整地址
            if (!path.contains("http")) path = AppConfigManager.getPointshopUrl() + path;
            // The base is added only if the base address itself contains "http"; the path then
            // keeps "http" and a second load reuses it as it is. Without "http" in the base, each
            // load adds the base again.
            url = path;
        }
        evaluateJs(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // head 页面，重来
        if (intent.getBooleanExtra("same_page", false)) {
            String url;
            if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
                url = fullUrl;
            } else {
                if (!path.contains("http")) path = AppConfigManager.getPointshopUrl() + path;
                url = path;
            }
            // The page is reloaded only when the new intent carries same_page=true; other
            // re-launches keep the current web content.
            evaluateJs(url);
        }
    }

    @Override
    protected RelativeLayout createContainerView() {
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView header) {
        // With from_index=true the header is hidden, and the back arrow and menu button are never
        // wired.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("from_index", false)) {
                header.setVisibility(View.GONE);
                return;
            }
        }
        header.setVisibility(View.VISIBLE);
        header.setTitle(getResources().getString(R.string.point_mall));
        header.setBackVisible(true);
        header.getViewTopBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        header.setOptionBackgroundResource(R.drawable.more_selector);
        header.setOptionImageVisible(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
    }

    private void exitPage() {
        // Back first walks the web history inside the mall; the activity finishes with the
        // slide-out animation only when there is no page to go back to.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected void initWebView(WebView webView) {
        // Keeps the web view handed in by the base class in the public pageWebView field; exitPage
        // reads the base class's webView instead.
        pageWebView = webView;
    }

    public WebView pageWebView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the event handler stops receiving tab events
        // once the activity is gone.
        EventBus.getDefault().unregister(this);

        CommonUtils.trackEvent("bonusMallP_back_click");
    }

    private void showMoreMenu() {
        // The dialog field keeps the most recent menu so that menuListener can dismiss it after a
        // choice; each open replaces the reference.
        dialog = DialogHelper.showMallItemMenu((Context) this, menuListener);
        dialog.show();
    }

    private android.view.View.OnClickListener menuListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each recognised item loads its page into the web view and then dismisses the menu;
            // an unknown id leaves the dialog open.
            switch (id) {
                case R.id.withdraw_cash:
                    evaluateJs(WebUrls.cashRecordUrl);

                    dialog.dismiss();
                    break;
                case R.id.exchange_record:
                    evaluateJs(WebUrls.exchangeRecordUrl);
                    dialog.dismiss();
                    break;
                case R.id.delivery_address:
                    evaluateJs(WebUrls.saveAddressUrl);
                    dialog.dismiss();
                default:
                    break;
            }
        }
    };

    /*
    * evenBus消息监听
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CSMallActivityGroup.TabEvent tabEvent) {
        // Any tab other than "mall" runs exitPage. If the web view can go back, it steps back one
        // page; if not, the activity finishes.
        if (!tabEvent.getTab().equals("mall")) {
            exitPage();
        }
    }

}
