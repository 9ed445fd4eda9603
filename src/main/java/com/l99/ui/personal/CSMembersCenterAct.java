/*
 * Member center screen. It builds a web page URL that carries the current user's VIP state as
 * query parameters, loads it, and shows a button labelled open or renew that leads to
 * VIPCenterAct. onCreate registers with EventBus, loadUserInfo fills the fields from extras, saved
 * preferences and the current user, and then setupWebView appends the parameters and loads the
 * page. setupWebView depends on loadUserInfo having run first. Any QuadInts event on the bus
 * closes the screen.
 */
package com.l99.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.CSBaseWebViewAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.notify.number.QuadInts;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员中心
 * 
 */
public class CSMembersCenterAct extends CSBaseWebViewAct implements
		View.OnClickListener {
	private String buttonText;
	private TextView memberButton;

	/**
	 * Used as the page base, except in debug mode, where memberCenterAltUrl replaces it.
	 */
	private String memberCenterUrl = AppConfigManager.h52Url + "/vip/index.html";
	private String memberCenterAltUrl = AppConfigManager.h5DevUrl
			+ "/vip/index.html";
	private String vipFlag;// 表示用户是否为VIP会员 0-非VIP会员，1-VIP会员
	private String vipLevel;// vip 会员等级
	private String vipExpiredTime;// vip 的过期时间
	/**
	 * Stays "1", as nothing in this class changes it.
	 */
	private String colorType = "1";
	private String accountId;// 用户账号
	private String userName = "";// 用户昵称
	private String vipType = "0";
	private String photoUrl;

	@Override
	protected void initWebView(WebView webView) {

	}

	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setVisibility(View.GONE);
	}

	@Override
	protected RelativeLayout createContainerView() {
		return (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.member_center, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check avoids registering twice, which EventBus rejects with an exception.
		if(!(EventBus.getDefault().isRegistered(this)))
			EventBus.getDefault().register(this);
		loadUserInfo();
		setupWebView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus no longer holds this finished
		// activity.
		EventBus.getDefault().unregister(this);
		CommonUtils.trackEvent("VIPCenterP_back_click");
	}

	/**
	 * 根据用户信息设置地址参数
	 */
	private void loadUserInfo() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			vipLevel = bundle.getString("vipLevelNum");
		}
		// A missing level or "-1" falls back to the saved preference, and then to "0". For
		// example, an extra of "-1" with nothing saved gives level "0".
		if(vipLevel == null || vipLevel.trim().equals("-1"))
		{
			vipLevel = SpHelper.getString("vipLevelNum", "0");
		}
		NYXUser user = DoveboxApp.getInstance().getCurrentUser();
		if (!user.isVip()) {
			vipFlag = "0";
			// Non-members have no expiry, so the time parameter carries the member tag text
			// instead.
			vipExpiredTime = getString(R.string.member_tag);
		} else {
			vipFlag = "1";
			vipExpiredTime = user.vip_expired;
		}
		userName = user.name;
		// String concatenation turns the numeric fields into text for the query string.
		vipType = "" + user.vip_type;
		accountId = "" + user.account_id;
		this.buttonText = !user.isVip() ? getResources().getString(
				R.string.open_member) : getResources()
				.getString(R.string.renew);
		this.photoUrl = AvatarUrlBuilder.getSmallUrl(user.photo_path);
	}

	/**
	 * 设置WebView显示会员中心界面
	 */
	private void setupWebView() {
		if (DoveboxApp.getInstance().isDebugMode()) {
			memberCenterUrl = memberCenterAltUrl;
		}
		memberButton = (TextView) containerLayout.findViewById(R.id.tobe_member);
		if (memberButton != null) {
			memberButton.setText(buttonText);
			memberButton.setOnClickListener(this);
		}
		// vipFlag is always "0" or "1" after loadUserInfo, so the "?" parameter always comes first
		// and the rest can start with "&". Empty values are left out, and the rest are UTF-8
		// encoded. A non-member with level "0" gives
		// ".../vip/index.html?vipFlag=0&level=0&time=...".
		try {
			if (!TextUtils.isEmpty(vipFlag)) {
				memberCenterUrl += "?vipFlag="
						+ URLEncoder.encode(vipFlag, "UTF-8");
			}
			if (!TextUtils.isEmpty(vipLevel)) {
				memberCenterUrl += "&level="
						+ URLEncoder.encode(vipLevel, "UTF-8");
			}
			if (!TextUtils.isEmpty(vipExpiredTime)) {
				memberCenterUrl += "&time="
						+ URLEncoder.encode(vipExpiredTime, "UTF-8");
			}

			if (!TextUtils.isEmpty(accountId)) {
				memberCenterUrl += "&target_id="
						+ URLEncoder.encode(accountId, "UTF-8");
			}

			if (!TextUtils.isEmpty(photoUrl)) {
				memberCenterUrl += "&photo_path="
						+ URLEncoder.encode(photoUrl, "UTF-8");
			}

			if (!TextUtils.isEmpty(userName)) {
				memberCenterUrl += "&name="
						+ URLEncoder.encode(userName, "UTF-8");
			}
			if (!TextUtils.isEmpty(vipType)) {
				memberCenterUrl += "&vipType=" + URLEncoder.encode(vipType, "UTF-8");
			}
			if (!TextUtils.isEmpty(colorType)) {
				memberCenterUrl += "&colorType=" + URLEncoder.encode(colorType, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		webView.loadUrl(memberCenterUrl);
	}

	/**
	 * Only the member button is registered with this listener, so every click here means that
	 * button.
	 */
	@Override
	public void onClick(View v) {
		/*go vip page*/

		Bundle bundle = new Bundle();
		bundle.putBoolean("from_member_center", true);
		ActivityNav.startActivity(this, VIPCenterAct.class, bundle,com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);

		/*统计*/
		String label = "VIPCenterP_renew_click";
		// Compares the label with the open-member text: non-members are counted as buy clicks,
		// members as renew clicks.
		if (!TextUtils.isEmpty(buttonText) && buttonText.equals(getResources().getString(R.string.open_member))) {
			label = "VIPCenterP_buy_click";
		}
		CommonUtils.trackEvent(label);
	}

	/**
	 * Delivered on the main thread, where finish can be called directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(QuadInts event) {
		finish();
	}
}
