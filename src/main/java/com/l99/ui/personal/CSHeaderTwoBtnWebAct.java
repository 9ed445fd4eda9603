/*
 * Shows two web pages in one web view, switched by a pair of radio buttons in this screen's own
 * header. The caller passes both URLs, both button labels and which button starts checked as
 * intent extras. onCreate runs the base setup, then bindViews finds the header controls in
 * containerLayout, then loadArguments reads the extras and loads the starting page. Back first
 * steps through web history, while the close control leaves the screen at once.
 */
package com.l99.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.base.CSBaseWebViewAct;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class CSHeaderTwoBtnWebAct extends CSBaseWebViewAct implements
		View.OnClickListener {
	/**
	 * Defaults to true, so the first button is chosen when the flag or the whole extras bundle is
	 * missing.
	 */
	private boolean firstBtnChecked = true;
	private RadioButton firstButton;
	private RadioButton secondButton;
	private String firstUrl, secondUrl;
	private String firstBtnText, secondBtnText;
	/**
	 * 关闭WebView
	 */
	private TextView closeView;

	/**
	 * 是否已在WebView中后退
	 */
	private boolean navigatedBack;

	/**
	 * 记录上一次的访问页面(used for second button)
	 */
	private Map<Integer, String> secondUrlMap = new HashMap<Integer, String>();
	/**
	 * 记录上一次的访问页面(used for first button)
	 */
	private Map<Integer, String> firstUrlMap = new HashMap<Integer, String>();
	/**
	 * 记录用户点击的是哪一个按钮
	 */
	private boolean firstChecked;

	/**
	 * Must run after bindViews, because it checks and labels the buttons that bindViews looks up.
	 */
	private void loadArguments() {
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				firstUrl = bundle.getString("first_url", null);
				secondUrl = bundle.getString("second_url", null);
				firstBtnText = bundle.getString("first_btn_text", null);
				secondBtnText = bundle.getString("second_btn_text", null);
				firstBtnChecked = bundle.getBoolean("first_btn_is_checked",
						true);
			}
		}

		// The first URL wins only if it is non-empty and the flag allows it. For example, an empty
		// first_url with a flag of true still falls through to second_url. If both URLs are empty,
		// nothing is loaded.
		if (!TextUtils.isEmpty(firstUrl) && firstBtnChecked) {
			firstChecked = true;
			firstButton.setChecked(true);
			firstUrlMap.put(1, firstUrl);
			webView.loadUrl(firstUrl);
		} else if (!TextUtils.isEmpty(secondUrl)) {
			firstChecked = false;
			secondButton.setChecked(true);
			webView.loadUrl(secondUrl);
			secondUrlMap.put(1, secondUrl);
		}

		if (!TextUtils.isEmpty(firstBtnText)) {
			firstButton.setText(firstBtnText);
		}
		// The second button is made visible only when a label for it is supplied.
		if (!TextUtils.isEmpty(secondBtnText)) {
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setText(secondBtnText);
		}
	}

	/**
	 * Returns without wiring anything when the base class has not provided the web view or the
	 * container.
	 */
	private void bindViews() {
		if (null == webView || null == containerLayout) {
			return;
		}

		containerLayout.findViewById(R.id.icon_back).setOnClickListener(this);
		firstButton = (RadioButton) containerLayout
				.findViewById(R.id.firstBtn);
		secondButton = (RadioButton) containerLayout
				.findViewById(R.id.secondBtn);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);

		closeView = (TextView) containerLayout.findViewById(R.id.close);
		closeView.setOnClickListener(this);
	}

	/**
	 * Left empty because the first page is loaded in loadArguments instead.
	 */
	@Override
	protected void initWebView(WebView webView) {
	}

	/**
	 * Hidden because the inflated layout carries its own header with the two buttons.
	 */
	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setVisibility(View.GONE);
	}

	@Override
	protected RelativeLayout createContainerView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		return (RelativeLayout) inflater.inflate(
				R.layout.layout_header_two_btn_web, null);
	}

	/**
	 * Leaves the screen only when the web view has no earlier page to return to.
	 */
	@Override
	public void onBackPressed() {
		if (null != webView && webView.canGoBack()) {
			navigatedBack = true;
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		loadArguments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		firstUrlMap.clear();
		secondUrlMap.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_back:
			onBackPressed();
			break;
		// Calls the base back handling directly, so web history is skipped and the screen closes.
		case R.id.close:// last level
			super.onBackPressed();
			break;
		// Each click reloads the button's URL, even if that page is already showing.
		case R.id.firstBtn:
			firstChecked = true;
			if (null != webView && !TextUtils.isEmpty(firstUrl)) {
				webView.loadUrl(firstUrl);
			}
			break;
		case R.id.secondBtn:
			firstChecked = false;
			if (null != webView && !TextUtils.isEmpty(secondUrl)) {
				webView.loadUrl(secondUrl);
			}

			break;
		}
	}

	@Override
	protected void onGoBack() {
		navigatedBack = true;
	}

}
