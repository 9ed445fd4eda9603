/*
 * Exposes a fixed set of @JavascriptInterface methods to page scripts and turns their calls into
 * native navigation, analytics events, a payment launch and WeChat sharing for the wrapped
 * Activity. The navigation methods do nothing when the activity is null. The two share methods
 * fetch the icon bitmap first, then post the share to the main looper through MainThreadHandler.
 */
package com.l99.bedutils.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.l99.R;
import com.l99.bed.wxapi.WeixinPayActivity;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.bedutils.share.WechatShareUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ui.personal.CSGoodFriendsAct;
import com.l99.ui.personal.VIPCenterAct;

/**
 * the java bridge vs js interface
 */
public class JsBridge {

    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void skip(String url) {
        if (activity != null) SchemeRouter.routeUrl(activity, url);
    }

    /**
     * Nothing is sent without a label. With no event id, the label alone is tracked; otherwise the
     * label is tracked as the parameter of that event.
     */
    @JavascriptInterface
    public void setMobclickAgent(String eventId, String label) {
        if (!TextUtils.isEmpty(label)) {
            if (TextUtils.isEmpty(eventId)) CommonUtils.trackEvent(label);
            else CommonUtils.trackEventWithParam(eventId, label);
        }
    }

    @JavascriptInterface
    public void finish() {
        if (activity != null) {
            activity.finish();
            // Called right after finish, so the closing screen slides out to the right.
            activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    @JavascriptInterface
    public void toVIP() {
        if (activity != null) {
            Bundle bundle = new Bundle();
            // Tells the VIP screen that it was opened from the lottery page.
            bundle.putBoolean("key_from_lottery", true);
            ActivityNav.startActivity(activity, VIPCenterAct.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    @JavascriptInterface
    public void jumpAttention() {
        // The activity's onActivityResult receives request code 1 for this launch.
        if (activity != null) CSGoodFriendsAct.startForResult(activity, 1);
    }

    @JavascriptInterface
    public void gotoUrl(String url) {
        if (activity != null) SchemeRouter.routeUrl(activity, url);
    }

    @JavascriptInterface
    public void wepay(String appId, String nonceStr, String prepayId, String sign) {
        // Passes the four payment fields from the page unchanged to the WeChat pay screen.
        if (activity != null) WeixinPayActivity.launch(activity, appId, nonceStr, prepayId, sign);
    }

    @JavascriptInterface
    public void shareWechat(final String title, final String desc, String url, final String link) {
        // The url is the share icon, and the share starts only when the bitmap callback fires.
        // This method differs from shareFriends only in the false flag it passes to shareWebPage.
        ImageLoadUtils.fetchBitmap(url, new ImageLoadUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap icon) {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        WechatShareUtils.shareWebPage(link, title, desc, icon, false);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void shareFriends(final String title, final String desc, String url, final String link) {
        ImageLoadUtils.fetchBitmap(url, new ImageLoadUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap icon) {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        WechatShareUtils.shareWebPage(link, title, desc, icon, true);
                    }
                });
            }
        });
    }

}
