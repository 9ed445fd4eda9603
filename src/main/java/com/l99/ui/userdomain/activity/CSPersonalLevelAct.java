/*
 * Loads a web page with the signed-in user's charm, wealth or VIP rank, chosen by the "type"
 * extra, and sets a matching header title.
 */
package com.l99.ui.userdomain.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.l99.DoveboxApp;
import com.l99.base.CSBaseWebViewAct;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

public class CSPersonalLevelAct extends CSBaseWebViewAct {
    /**
     * Each URL ends in "target_id=", to which initWebView appends the current user's account_id;
     * e.g. type charm_level for account 42 loads the charm page with target_id=42.
     */
    private static final String charmRankUrl = AppConfigManager.h52Url + "/ranknew/charmRank.html?target_id=";
    private static final String wealthRankUrl = AppConfigManager.h52Url + "/ranknew/wealthRank.html?target_id=";
    private static final String vipRankUrl = AppConfigManager.h52Url + "/ranknew/vipRank.html?target_id=";
    private String url;
    private String title;

    @Override
    protected RelativeLayout createContainerView() {
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView titleTop) {
        // title is null unless initWebView has already picked a type.
        titleTop.setTitle(title);
        titleTop.setBackVisible(true);
    }

    @Override
    protected void initWebView(WebView webView) {
        // Only the types charm_level, gold_level and vip_level set url and title; a missing extra,
        // empty type or other value leaves both unchanged before loadUrl.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("charm_level")) {
                        title = "魅力等级";
                        url = charmRankUrl + DoveboxApp.getInstance().getCurrentUser().account_id;
                    } else if (type.equals("gold_level")) {
                        title = "财富等级";
                        url = wealthRankUrl + DoveboxApp.getInstance().getCurrentUser().account_id;
                    } else if (type.equals("vip_level")) {
                        title = "会员等级";
                        url = vipRankUrl + DoveboxApp.getInstance().getCurrentUser().account_id;
                    }
                }
            }
        }
        webView.loadUrl(url);
    }
}
