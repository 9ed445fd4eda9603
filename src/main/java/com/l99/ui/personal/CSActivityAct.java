/*
 * Shows a web page whose URL comes from the intent extras. When `isShouldAddTicket` is set the URL
 * goes through `evaluateJs`; otherwise it is loaded directly. The header title comes from the
 * `title` extra, falls back to a default, and is replaced whenever the web view reports a page
 * title. If a preference shows the page was opened from the welcome flow, the back arrow clears
 * that preference and goes to Login instead of simply closing.
 */
package com.l99.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.R;
import com.l99.base.CSBaseWebViewAct;
import com.l99.bedutils.PrefKeys;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.login.Login;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

public class CSActivityAct extends CSBaseWebViewAct {

    private WebView pageWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be present and hold a `url`; this method reads them without a null
        // check.
        Bundle mBundle = getIntent().getExtras();
        String url = mBundle.getString("url");
        if (mBundle.getBoolean("isShouldAddTicket", false)) {
            evaluateJs(url);
        } else {
            // `pageWebView` is assigned only in `initWebView`, so that callback must have run by
            // this point.
            pageWebView.loadUrl(url);
        }
    }

    @Override
    protected RelativeLayout createContainerView() {
        return null;
    }

    private HeaderBackTopView titleView;

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        String title = getIntent().getStringExtra("title");
        // Kept so that `setPageTitle` can later overwrite the header with the web page's own
        // title.
        titleView = headerBackTopView;
        if (!TextUtils.isEmpty(title))
            headerBackTopView.setTitle(title);
        else
            headerBackTopView.setTitle("活动详情");
        headerBackTopView.setBackVisible(true);

        // The empty default makes the comparison below false when the preference was never
        // written.
        String whereTo = SpHelper.getString(PrefKeys.whereToWebview, "");

        //处理从欢迎页面点到活动页面
        if (whereTo.equals("from_welcome")) {
            headerBackTopView.getViewTopBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag first means a later visit to this screen uses normal back
                    // behaviour again.
                    SpHelper.putString(PrefKeys.whereToWebview, "");
                    SpHelper.commit();

                    ActivityNav.startActivity(CSActivityAct.this, Login.class,
                            R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    CSActivityAct.this.finish();
                }
            });
        }
    }

    @Override
    protected void initWebView(WebView webView) {
        pageWebView = webView;
    }

    @Override
    public void setPageTitle(String pageTitle) { // from the web view's title callback
        super.setPageTitle(pageTitle);
        // `titleView` is null until `setTitleTop` has run, so a title reported before then changes
        // only the base class state.
        if (titleView != null) {
            titleView.setTitle(pageTitle);
        }
    }
}
