/*
 * Configures a WebView for in-app pages and loads URLs into it, including a lucky-draw page that
 * needs a ticket. setupWebView applies the settings, registers JsBridge and installs a client that
 * reroutes link loads through loadUrlOnUiThread and shows or hides a loading indicator around each
 * page. openLuckyDraw reuses a ticket stored in SpHelper while it is still fresh for the same
 * user; otherwise it fetches a new ticket, stores it and loads the page. buildAuthHeader builds a
 * Basic authorization value for the current user.
 */
package com.l99.bedutils.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.bedutils.CommonUtils;
import com.l99.crypto.AesCipher;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.JsCallback;
import com.l99.prefs.SpHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class WebViewHelper {

    /**
     * 设置WebView的基本属性
     */
    public static void setupWebView(final Activity activity, final WebView webView, final JsCallback jsCallback,
                                    final View loadingView) {

        if (webView == null) return;
        if (activity == null) return;

        Dialog webDialog = null;
        // When the caller supplies no loading view, a dialog is created here and used as the
        // indicator. When a view is supplied, the dialog stays null and the view is toggled
        // instead.
        if (loadingView == null) webDialog = DialogHelper.showWebViewDialog(activity);

        final Dialog finalDialog = webDialog;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabasePath(DoveboxApp.getInstance().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());  //设置数据库缓存路径
        webSettings.setAppCacheEnabled(true); //设置cache缓存
        webSettings.setAppCachePath(DoveboxApp.getInstance().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath()); //设置缓存路径
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so pages are fetched from the network even though
        // app cache is enabled.
        webSettings.setCacheMode(2); //设置缓存模式: 不使用缓存

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >= 5.0
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 设置混合模式: 兼容模式, 不加载 http 脚本
        }

        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
        webView.requestFocus();
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        // Two bridge instances for the same activity are registered as native and obj, so page
        // scripts can call either name.
        webView.addJavascriptInterface(new JsBridge(activity), "native");
        webView.addJavascriptInterface(new JsBridge(activity), "obj");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // Interception happens only when the url is non-empty and the hit test result is
                // null; every other load falls through to the default handling.
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    // A url containing .apk goes to an external ACTION_VIEW intent. Any other url
                    // is loaded again into this WebView. Returning true keeps the WebView from
                    // loading the url itself.
                    if (url.contains(".apk")) {  //  是否为下载文件
                        Uri web_apk_uri = Uri.parse(url);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, web_apk_uri);
                        activity.startActivity(viewIntent);
                    } else {
                        loadUrlOnUiThread(url, activity, webView);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时拒绝加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!TextUtils.isEmpty(url) && jsCallback != null) jsCallback.onUrl(url);
                // When the activity is finishing or no dialog exists, the loading view is shown
                // instead, if there is one.
                if (!activity.isFinishing() && finalDialog != null) {
                    finalDialog.show();
                } else {
                    if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(view.getTitle()) && jsCallback != null) {
                    jsCallback.onTitle(view.getTitle());
                }

                // The dialog is dismissed only while the activity is not finishing, which matches
                // the condition for showing it. The loading view is hidden in every case.
                if (!activity.isFinishing() && finalDialog != null) finalDialog.dismiss();
                if (loadingView != null) loadingView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * 在主线程中加载url
     */
    public static void loadUrlOnUiThread(final String url, final Activity activity, final WebView webView) {
        // Returns silently if the activity or the WebView is null. Otherwise runOnUiThread runs
        // the load at once when already on the UI thread, or posts it there from any other thread.
        if (activity == null) return;
        if (webView == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }


    /**
     * 生成授权头
     */
    public static String buildAuthHeader() {
        AesCipher aes = new AesCipher("");
        UserFull user = DoveboxApp.getInstance().getCurrentUser();
        // Returns null when no user is logged in, so callers must handle a missing header.
        if (user == null) return null;
        // The encrypted part combines the password with the current day of the month, from 1 to
        // 31. API N and above read the day from Calendar; older versions read it from
        // Date.getDate.
        String auth = String.format("", String.valueOf(user.long_no), aes.encryptString(String.format("", user.password, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : new Date().getDate())));
        return "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
    }

    public static void openLuckyDraw(final Activity activity, final String url, final WebView webView) {

        if (TextUtils.isEmpty(url)) return;

        final String userId = SpHelper.getString("", "");
        final long expire = SpHelper.getLong("", -1);
        final String ticket = SpHelper.getString("", "");
        // A stored ticket is reused only if it exists, has an expiry, was saved a positive time
        // ago that is under expire seconds, and belongs to the current user. For example, expire
        // 3600 saved ten minutes ago gives 600000 ms, which is under 3600000, so the ticket is
        // reused.
        if (!ticket.equals("") && expire != -1) {
            final long now = SpHelper.getLong("", 0);
            long currentTime = System.currentTimeMillis() - now;
            if (currentTime > 0 && currentTime < expire * 1000) {
                if (DoveboxApp.getInstance().getCurrentUser() != null && userId.equals("" + DoveboxApp.getInstance().getCurrentUser().long_no)) {
                    // String.replace fills every ticket= and expire= in the url. For example,
                    // ticket abc turns ...?ticket=&expire= into ...?ticket=abc&expire=3600.
                    loadUrlOnUiThread(url.replace("ticket=", "ticket=" + ticket).replace("expire=", "expire=" + expire), activity, webView);
                    return;
                }
            }
        }

        // Without a logged-in user, neither a cached nor a new ticket is used, and the page is not
        // loaded.
        if (DoveboxApp.getInstance().getCurrentUser() == null) return;

        long long_no = DoveboxApp.getInstance().getCurrentUser().long_no;
        Call<NYXResponse> call = ApiClient.getInstance().submitTicket();
        final String newUserId = String.valueOf(long_no);
        call.enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                NYXResponse nyxRes = response.body();
                if (nyxRes != null && nyxRes.isSuccess()) {
                    long expire = nyxRes.data.expire;
                    String ticket = nyxRes.data.ticket;
                    // The page starts loading first. Then the user id, ticket, expiry and save
                    // time are committed together for the reuse check above.
                    loadUrlOnUiThread(url.replace("ticket=", "ticket=" + ticket).replace("expire=", "expire=" + expire), activity, webView);
                    SpHelper.putString("", newUserId);
                    SpHelper.putString("", ticket);
                    SpHelper.putLong("", expire);
                    SpHelper.putLong("", System.currentTimeMillis());
                    SpHelper.commit();
                }
            }
        });
        // Runs right after the request is queued, whatever the response turns out to be, and only
        // on the fresh-ticket path, because the cached path has already returned. The user's
        // gender is used as the event id.
        CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "luckyDraw_draw_click");
    }

}
