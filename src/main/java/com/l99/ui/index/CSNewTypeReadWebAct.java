/*
 * Shows one article page in a com.tencent.smtt WebView with a comment view below it.
 * getContainerView inflates the layout, configures the WebView, binds the comment view to the
 * intent's id and comment count, and loads the intent's url. The header has a back button, a close
 * text and a reload button, and back walks the WebView history first. From onPageStarted,
 * updateLeftTitleVisibility records the first redirect away from the starting url and hides the
 * close text while that page is the one loading.
 */
package com.l99.ui.index;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ThirdPartCommentView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CSNewTypeReadWebAct extends BaseAct {
    private String url;
    /**
     * urlLoaded becomes true when a page starts at url; redirectedUrl then holds the first other
     * url started after that and is never reset.
     */
    private boolean urlLoaded = false;
    private String redirectedUrl = null;//重定向url
    private TextView leftTitleView;//左上角关闭按钮
    WebView webView;
    /**
     * Created on the first page start and then reused; shown at each start and dismissed at each
     * finish and in onDestroy.
     */
    private Dialog loadingDialog;
    private String articleId;
    private int commentNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void setTitleTop(HeaderBackTopView top) {
        // setTextColor needs the resolved color int, while setTitleTextColor is given the resource
        // id itself.
        int color= ActivityCompat.getColor(DoveboxApp.instance,R.color.darkgray);
        top.setTitleTextColor(R.color.darkgray);

        TextView titleView = top.getTitleView();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(color);

        top.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftTitleView = top.getLeftTitleView();
        int padding = CommonUtils.dpToPx(8.0F);
        leftTitleView.setPadding(padding, padding, padding, padding);
        ((RelativeLayout.LayoutParams) leftTitleView.getLayoutParams()).setMargins(CommonUtils.dpToPx(40.0F), 0, 0, 0);
        leftTitleView.setText(getString(R.string.close));
        leftTitleView.setTextColor(color);
        leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The option button reloads the current page.
        top.setOptionImageVisible(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        top.setOptionBackgroundResource(R.drawable.nav_btn_refresh_n);
    }

    @Override
    public void onBackPressed() {
        // At the start of history a landscape screen is turned to portrait instead of finishing,
        // so leaving takes one more back press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            //横屏时先切回竖屏
            if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from outliving its activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected View getContainerView() {
        mRootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tengxun_webview_layout, mRootView, false);
        webView = (WebView) mRootView.findViewById(R.id.base_webview);
        ThirdPartCommentView thirdPartCommentView= (ThirdPartCommentView) mRootView.findViewById(R.id.comment_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, database and app cache are enabled, but LOAD_NO_CACHE together
        // with clearCache(true) makes loads come from the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滑动条
        webView.setVerticalScrollBarEnabled(false);//垂直不显示滑动条
        webView.setScrollbarFadingEnabled(false);//设置滚动条不隐藏
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Only non-empty urls update the close text and show the loading dialog.
                if (!TextUtils.isEmpty(s)) {
                    updateLeftTitleVisibility(s);

                    /**loading dialog*/
                    if (loadingDialog == null) {
                        loadingDialog = DialogHelper.showWebViewDialog((Context) CSNewTypeReadWebAct.this);
                    }
                    // Skips showing the dialog while the activity is finishing.
                    if (!CSNewTypeReadWebAct.this.isFinishing() && loadingDialog != null) {
                        loadingDialog.show();
                    }
                }

            }
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load rather than proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                if (!CSNewTypeReadWebAct.this.isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        articleId=getIntent().getStringExtra("id");
        // "comment_num" defaults to 0 when the extra is absent.
        commentNum=getIntent().getIntExtra("comment_num",0);

        if (thirdPartCommentView!=null){
            thirdPartCommentView.bindContent(true,articleId);
            thirdPartCommentView.setCommentNum(commentNum);
        }
        if (!TextUtils.isEmpty(title)&&top!=null) top.setTitle(title);
        //load article url
        if (webView!=null) webView.loadUrl(url);
        return mRootView;
    }


    /**
     * Example: url A starts, so urlLoaded turns true and the close text stays shown; then B
     * starts, so redirectedUrl becomes B and the text is hidden; C then starts and it shows again,
     * and B hides it again. If A never starts, no redirect is recorded and the text always stays
     * visible.
     */
    public void updateLeftTitleVisibility(String s) {
        if (!TextUtils.isEmpty(url)) {
            if (url.equals(s)) {
                if (!urlLoaded) {
                    urlLoaded = true;
                }
            }
        }
        if (urlLoaded) {
            if (redirectedUrl == null) {
                if (!url.equals(s)) {
                    urlLoaded = false;
                    redirectedUrl = s;
                }
            }
        }
        if (!TextUtils.isEmpty(redirectedUrl)) {
            if (redirectedUrl.equals(s)) {
                leftTitleView.setVisibility(View.GONE);
            } else {
                leftTitleView.setVisibility(View.VISIBLE);
            }
        } else {
            leftTitleView.setVisibility(View.VISIBLE);
        }
    }
}
