// Stand-in for the Youzan shop SDK (com.youzan.sdk, not served on Maven Central): a platform WebView showing the shop pages; no shop page here asks for sign-in, and a synced
// token is only kept.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;

public class YouzanBrowser extends WebView {
    private AbsAuthEvent authEvent;
    private YouzanToken token;

    public YouzanBrowser(Context context) {
        super(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(AbsAuthEvent event) {
        authEvent = event;
    }

    public void sync(YouzanToken token) {
        this.token = token;
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
