/*
 * Shows the web page given in the intent's "url" extra inside the Tencent SDK WebView, with a
 * loading dialog shown on page start and dismissed on page finish. In recommended-apps mode,
 * navigation away from the starting URL goes to an external ACTION_VIEW intent. There, the
 * lastHost value and an 800 ms timer suppress repeat launches for the same path, and onResume
 * steps the page back. In normal mode links load in place, ".apk" links go to UpdateService, and
 * the page title becomes the header title. Back walks the web history before leaving.
 */
package com.l99.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.l99.DoveboxApp;
import com.l99.UpdateService;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.PrefKeys;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewInfoActivity extends BaseAct {

    private String url;

    private FrameLayout containerLayout;

    private WebView webView;
    /**
     * Holds the path of the last URL handed to an external app. Null or empty means no recent
     * launch, and clearLastHostTask empties it 800 ms after the latest page start.
     */
    private String lastHost;

    private Dialog loadingDialog;
    private boolean isRecommendedApps;

    private Handler handler = new Handler();

    @Override
    protected View getContainerView() {
        Bundle bun = getIntent().getExtras();
        containerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.base_scroll_level_layout, null);
        String webUrl = "";
        if (bun != null) {
            url = bun.getString("url");
            isRecommendedApps = bun.getBoolean("isrecommendedapps", false);
            webUrl = url;
        }

        initWebView(webUrl);
        return containerLayout;
    }

    @SuppressLint("NewApi")
    private void initWebView(String webUrl) {
        webView = (WebView) containerLayout.findViewById(R.id.webview_level);
        loadingDialog = DialogHelper.showWebViewDialog((Context) this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        //这两个有关系，显示大图或者根据内容宽度自适应
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        if (isRecommendedApps) {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (!isFinishing() && loadingDialog != null) loadingDialog.show();

                    // Removing before posting restarts the 800 ms window on every page start, so
                    // lastHost is cleared only after page starts stop for that long.
                    handler.removeCallbacks(clearLastHostTask);
                    handler.postDelayed(clearLastHostTask, 800);

                    // Pages whose URL contains the starting URL stay in the WebView; any other URL
                    // is sent out of the app.
                    if (url.contains(WebViewInfoActivity.this.url)) {
                        super.onPageStarted(view, url, favicon);

                    } else {
                        String host = url.substring(url.indexOf(".com/") + ".com/".length(), url.length());

                        // A path that contains, or is contained in, the one just launched counts
                        // as the same target. Returning here skips both the launch and
                        // super.onPageStarted.
                        if (!TextUtils.isEmpty(lastHost)) {
                            if (host.contains(lastHost)) {
                                return;
                            }

                            if (lastHost.contains(host)) {
                                return;
                            }
                        }

                        lastHost = host;
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the URL in whichever app handles ACTION_VIEW for it; this branch
                        // never calls super.onPageStarted.
                        startActivity(intent);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!isFinishing() && loadingDialog != null) loadingDialog.dismiss();
                }
            });
        } else {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webView.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (!isFinishing() && loadingDialog != null) loadingDialog.show();
                    // A URL containing ".apk" goes to downloadApk instead of super.onPageStarted.
                    if (url.contains(".apk")) {
                        downloadApk(url);
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!isFinishing() && loadingDialog != null) loadingDialog.dismiss();
                    // Only a non-empty page title replaces the header title, so a blank title
                    // keeps the previous one.
                    if (!TextUtils.isEmpty(view.getTitle())) {
                        top.setTitle(view.getTitle());
                    }
                }
            });
        }
        // With no extras or an empty url nothing is loaded and the view stays blank.
        if (!TextUtils.isEmpty(webUrl)) webView.loadUrl(webUrl);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // When the stored marker says the page was reached from the welcome flow, the marker
            // is removed and committed first so it applies to this one exit only. The main
            // activity is then started before finishing.
            if ("from_welcome".equals(SpHelper.getString(PrefKeys.whereToWebview, null))) {
                SpHelper.remove(PrefKeys.whereToWebview);
                SpHelper.commit();
                ActivityNav.startActivity(this, DoveboxApp.getMainActivityClass(), com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
                finish();
            } else {
                finish();
                overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
            }
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView titleTop) {
        if (isRecommendedApps) {
            titleTop.setTitle("应用推荐");
        }
        titleTop.setBackVisible(true);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In recommended-apps mode, each return to the screen steps the WebView back one entry
        // whenever it has history.
        if (isRecommendedApps && webView.canGoBack())
            webView.goBack();
    }

    private Runnable clearLastHostTask = new Runnable() {
        @Override
        public void run() {
            lastHost = "";
        }
    };

    private void downloadApk(String url) {
        int lastIndex = url.lastIndexOf("/");
        int endIndex = url.lastIndexOf(".apk");
        if (lastIndex + 1 < endIndex) {
            String fileName = url.substring(lastIndex + 1, endIndex);
            UpdateService.start(this, url);
        }
    }
}
