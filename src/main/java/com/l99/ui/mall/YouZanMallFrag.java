/*
 * Fragment form of the mall page: the same YouzanBrowser, three page buttons and token login,
 * hosted inside another activity. onCreateView binds the views, registers click listeners and the
 * event bus, then reads the arguments and loads the start page. That order matters because
 * initBrowser uses the browser that bindViews sets. A GoBackEvent steps the browser back only
 * while the fragment is visible to the user, and finishes the host activity with a slide animation
 * when there is no history. Event bus registration lasts from onCreateView to onDestroyView.
 */
package com.l99.ui.mall;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanYouzanLogin;
import com.l99.base.CSBaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PrefKeys;
import com.l99.notify.GoBackEvent;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class YouZanMallFrag extends CSBaseFrag implements View.OnClickListener {
    private YouzanBrowser browser;
    /**
     * Preference start page; a non-empty "link" argument replaces it in initBrowser, and the main
     * button reloads whatever value it then holds.
     */
    private String url = SpHelper.getString(PrefKeys.youzanUrl, "");
    private String userId;
    private String userName;
    private String nickName;
    private String telephone;
    private String link;
    private int gender;
    private String avatar;

    private View mainButton;
    private View myListButton;
    private View cartButton;
    /**
     * Mirrors setUserVisibleHint so that back events are ignored while the fragment is not the
     * visible page; starts false.
     */
    private boolean visible;
    /**
     * Host activity captured in bindViews; finished when the browser has no page to go back to.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutId(), and the views below are looked up
        // in that result.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        bindListeners();
        initBrowser();
        return view;
    }

    private void initBrowser() {
        Bundle bundle = getArguments();
        // Without arguments every user field and link stay null, so the preference url is loaded.
        if (bundle != null) {
            userId = bundle.getString("userId");
            userName = bundle.getString("userName");
            nickName = bundle.getString("nickName");
            telephone = bundle.getString("telephone");
            link = bundle.getString("link");
            if (TextUtils.isEmpty(telephone)) {
                telephone = "";
            }
            gender = bundle.getInt("gender");
            avatar = bundle.getString("avatar");
        }
        // Only a true result triggers loginYouzan; a false result is ignored.
        browser.subscribe(new AbsAuthEvent() {

            @Override
            public void call(View view, boolean result) {
                if (result) {
                    // 登入成功 此处调用login接口成功回调需要调用的方法
                    loginYouzan();
                }
            }
        });
        if (!TextUtils.isEmpty(link)) {
            url = link;
        }
        browser.loadUrl(url);
    }

    /***
     * 登入有赞商城
     */
    private void loginYouzan() {
        // Runs asynchronously; a null body is dropped, and a failed result or missing data shows a
        // toast with the server code.
        ApiClient.getInstance().getYouzanLogin().enqueue(
                new BaseApiCallback<BeanYouzanLogin>() {

                    @Override
                    public void onResponse(Call<BeanYouzanLogin> call, Response<BeanYouzanLogin> response) {
                        super.onResponse(call, response);
                        BeanYouzanLogin bean = response.body();
                        if (bean == null) {
                            return;
                        }
                        if (bean.isSuccess() && bean.data != null) {
                            final YouzanToken token = new YouzanToken();
                            token.setAccessToken(bean.data.access_token);
                            token.setCookieKey(bean.data.cookie_key);
                            token.setCookieValue(bean.data.cookie_value);

                            // post queues sync on the browser's message queue, so it runs on the
                            // UI thread.
                            browser.post(new Runnable() {

                                @Override
                                public void run() {
                                    browser.sync(token);
                                }
                            });
                        } else {
                            ToastUtil.show("有赞登录错误：" + bean.getCode());
                        }
                    }

                });
    }

    private void bindListeners() {
        mainButton.setOnClickListener(this);
        myListButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        // Registered once per created view; onDestroyView unregisters, so a recreated view can
        // register again without EventBus rejecting a duplicate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {

        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    private void bindViews(View view) {
        activity = getActivity();
        browser = (YouzanBrowser) view.findViewById(R.id.webview);
        mainButton = view.findViewById(R.id.button_main);
        myListButton = view.findViewById(R.id.button_mylist);
        cartButton = view.findViewById(R.id.button_shopping_cart);
    }

    public static void clearCookies() {
        // CookieSyncManager is created before CookieManager is used, as older Android versions
        // require.
        CookieSyncManager.createInstance(DoveboxApp.getInstance());
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void onClick(View v) {
        // Each button loads its page regardless of login; the analytics event, carrying the user's
        // gender as a string, is sent only when a current user exists.
        String eventName = "";
        switch (v.getId()) {
            case R.id.button_main:
                browser.loadUrl(url);
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    eventName = "click_shop_home";
                } else {
                    return;
                }
                break;
            case R.id.button_mylist:
                browser.loadUrl("http://wap.koudaitong.com/v2/usercenter/it9e9ag8?spm=f9335327");
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    eventName = "click_shop_cart";
                } else {
                    return;
                }
                break;
            case R.id.button_shopping_cart:
                browser.loadUrl("http://wap.koudaitong.com/v2/trade/cart?source=weixin11&kdt_id=3136513&spm=f9335327_fake3136513_fake3136513");
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    eventName = "click_shop_order";
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, eventName);
    }

    /**
     * Left empty, so the base header is not configured for this fragment.
     */
    @Override
    protected void initHeader(HeaderBackTopView header) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoBackEvent event) {
        if (visible) {
            // If pageGoBack moves to an earlier page, the activity stays open; otherwise the host
            // finishes and slides out to the right.
            if (browser != null && !browser.pageGoBack() && activity != null) {
                activity.finish();
                activity.overridePendingTransition(
                        com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Same layout as the activity version, so both look up the same view ids.
        return R.layout.activity_youzan_webview;
    }
}
