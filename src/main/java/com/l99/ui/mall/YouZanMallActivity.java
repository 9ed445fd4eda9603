/*
 * Shows the mall web page in a YouzanBrowser inside an activity, with three buttons that switch
 * pages and log an analytics event. getContainerView reads the user fields and an optional link
 * from the launching intent, subscribes to the browser's auth event and loads the start page. When
 * that event reports success, loginYouzan fetches a token from the app's API and hands it to the
 * browser. Back presses first walk the browser's page history and only then close the activity,
 * and a "mall" tab event from the event bus takes the same path. The header is either hidden or
 * offers a chat with a service account.
 */
package com.l99.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanYouzanLogin;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.PrefKeys;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.CSMallActivityGroup;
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

public class YouZanMallActivity extends BaseAct implements View.OnClickListener {
    private YouzanBrowser browser;
    /**
     * Start page from preferences, read when the activity object is constructed; a non-empty
     * "link" extra replaces it in getContainerView, and the main button and onNewIntent reload
     * whatever value it then holds.
     */
    private String url = SpHelper.getString(PrefKeys.youzanUrl, "");
    /**
     * Gates inflation of menu_main in onCreateOptionsMenu; it starts false.
     */
    private boolean menuVisible = false;
    private String userId;
    private String userName;
    private String nickName;
    private String telephone;
    private int gender;
    private String avatar;
    /**
     * Chat partner for the header's option button; filled with the service account on first use by
     * fillDefaultUser.
     */
    private NYXUser user;

    private View mainButton;

    @Override
    protected View getContainerView() {
        View rootView = getLayoutInflater().inflate(R.layout.activity_youzan_webview, null);
        browser = (YouzanBrowser) rootView.findViewById(R.id.webview);

        mainButton = rootView.findViewById(R.id.button_main);
        View myListButton = rootView.findViewById(R.id.button_mylist);
        View cartButton = rootView.findViewById(R.id.button_shopping_cart);

        mainButton.setOnClickListener(this);
        myListButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("userId");
        userName = bundle.getString("userName");
        nickName = bundle.getString("nickName");
        telephone = bundle.getString("telephone");
        String link = bundle.getString("link");
        // An absent or empty telephone extra is stored as an empty string instead of null.
        if (TextUtils.isEmpty(telephone)) {
            telephone = "";
        }
        gender = bundle.getInt("gender");
        avatar = bundle.getString("avatar");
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
        // Example: a "link" extra of X makes url X, so the main button later reloads X as well; a
        // missing or empty link keeps the preference value.
        if (!TextUtils.isEmpty(link)) {
            url = link;
        }
        browser.loadUrl(url);

        return rootView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying same_page=true reloads the stored start url; any other new
        // intent leaves the current page as it is.
        boolean from_backpressed = intent.getBooleanExtra("same_page", false);
        if(from_backpressed){
            browser.loadUrl(url);
        }

    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerTop) {
        // When opened from the index, the whole header is hidden, so neither the back arrow nor
        // the chat option is shown.
        boolean from_index = getIntent().getBooleanExtra("from_index", false);
        if (from_index) {
            headerTop.setBackVisible(false);
            headerTop.setVisibility(View.GONE);
        } else {
            headerTop.setBackVisible(true);
            headerTop.setTitle(getResources().getString(R.string.mall_name));
            headerTop.setOptionBackgroundResource(R.drawable.icon_bed_service);
            headerTop.setOptionImageVisible(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user is filled on the first tap and the same object is reused on later taps.
                    if (user == null)
                        fillDefaultUser();
                    Navigator.openPrivateChat(YouZanMallActivity.this, user);
                }
            });
        }
    }

    /**
     * 没有user时用默认服务号信息填充
     */
    private void fillDefaultUser() {
        if (user == null) {
            user = new NYXUser();
        }
        // Each field falls back to a built-in default when its preference is missing:
        // R.string.bed_mall for the name, PrefKeys.defaultPhotoPath for the photo and
        // PrefKeys.systemAccountId for the id.
        String serviceName = SpHelper.getString(PrefKeys.serviceName, getString(R.string.bed_mall));
        String servicePhotoPath = SpHelper.getString(PrefKeys.servicePhotoPath, PrefKeys.defaultPhotoPath);
        long serviceId = SpHelper.getLong(PrefKeys.serviceAccountId, PrefKeys.systemAccountId);
        user.name = serviceName;
        user.photo_path = servicePhotoPath;
        user.account_id = serviceId;
    }
    @Override
    public void onBackPressed() {

        // pageGoBack returns false when the browser has no earlier page; only then does the
        // activity handle back itself.
        if (!browser.pageGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (menuVisible) {
            inflater.inflate(R.menu.menu_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /***
     * 登入有赞商城
     */
    private void loginYouzan() {
        // Runs asynchronously; the result reaches the browser only through the onResponse path
        // below.
        ApiClient.getInstance().getYouzanLogin().enqueue(
                new BaseApiCallback<BeanYouzanLogin>() {

                    @Override
                    public void onResponse(Call<BeanYouzanLogin> call, Response<BeanYouzanLogin> response) {
                        super.onResponse(call, response);
                        BeanYouzanLogin bean = response.body();
                        // A response with no body is dropped without any message.
                        if (bean == null) {
                            return;
                        }
                        // An unsuccessful result or one without data shows a toast with the server
                        // code instead of syncing.
                        if (bean.isSuccess() && bean.data != null) {
                            final YouzanToken token = new YouzanToken();
                            token.setAccessToken(bean.data.access_token);
                            token.setCookieKey(bean.data.cookie_key);
                            token.setCookieValue(bean.data.cookie_value);

                            // post queues sync on the browser's own message queue, so it runs on
                            // the UI thread after pending view work.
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

    @Override
    public void onClick(View v) {
        // Each button loads its page whether or not someone is logged in; the analytics event is
        // sent only when a current user exists, otherwise the method returns right after loading.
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
        // Reached only with a non-null current user; that user's gender is sent as a string
        // together with the event name.
        CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, eventName);
    }

    public static void clearCookies() {
        // CookieSyncManager is created before CookieManager is used, as older Android versions
        // require.
        CookieSyncManager.createInstance(DoveboxApp.getInstance());
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 收到商城tab的事件时执行返回
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CSMallActivityGroup.TabEvent tabEvent) {
        // Only the "mall" tab triggers back, which steps the browser back one page or closes the
        // activity when no history is left.
        if (tabEvent.getTab().equals("mall")) {
            onBackPressed();
        }
    }
}
