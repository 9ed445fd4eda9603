/*
 * Shows a help page in the shared web view under a back-enabled header titled 帮助. The page
 * defaults to helpUrl, but an intent extra "url" replaces it.
 */
package com.l99.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.l99.base.CSBaseWebViewAct;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

public class CSHelpAct extends CSBaseWebViewAct {
	/**
	 * Built once, when the class is initialised, from the value h52Url has at that moment.
	 */
	public static String helpUrl = AppConfigManager.h52Url+"/help/help.html";
	@Override
	protected void initWebView(WebView view) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String url = helpUrl;
		if(null!=bundle&& bundle.containsKey("url")){
			url = bundle.getString("url");
		}
		view.loadUrl(url);
	}

	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setTitle("帮助");
		headerBackTopView.setBackVisible(true);
	}

	@Override
	protected RelativeLayout createContainerView() {
		return null;
	}
}
