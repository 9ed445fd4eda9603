/*
 * Builds share links to the app's web pages from AppConfigManager.h52Url and dispatches them.
 * Platform 3 opens the SMS composer with title, description and link joined into one text. Any
 * other value goes to WechatShareUtils, sent as moments only for platform 1. A singleton instance
 * serves the post share; the other entry points are static.
 */
package com.l99.bedutils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.l99.bedchat.R;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.widget.ToastUtil;

/**
 * Shares a post, a profile, a live show or a web page to a platform: 1 WeChat moments, 2 a WeChat
 * friend, 3 a phone contact (SMS). WeChat shares need the WeChat app; without it the user is told
 * so and nothing is sent.
 */
public class ShareManager {

    public static final int PLATFORM_WX_TIMELINE = 1;
    public static final int PLATFORM_WX_FRIEND = 2;
    public static final int PLATFORM_SMS = 3;
    /**
     * Package name checked by isWechatInstalled and targeted by the WeChat share intent.
     */
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    /** Shares a post (its title, text and page). */
    public void share(Activity activity, int platform, Dashboard dashboard) throws InterruptedException {
        // A null post shares nothing.
        if (dashboard == null) {
            return;
        }
        // The link names the post by its id; the post's first-picture bitmap goes along as the
        // icon.
        String link = AppConfigManager.h52Url + "/share/dashboard.html?dashboard_id=" + dashboard.dashboard_id;
        share(activity, platform, 0, dashboard.dashboard_title, dashboard.text_content, link, dashboard.dashboardFirstPicBitmap);
    }

    /** Shares a user's page. */
    public static void share(Activity activity, int platform, long accountId) {
        String link = AppConfigManager.h52Url + "/share/share.html?user_id=" + accountId;
        share(activity, platform, accountId, activity.getString(R.string.app_name), null, link, null);
    }

    /** Shares the anonymous-info page of a user with its ticket. */
    public static void shareToPlatform(Activity activity, int platform, boolean anonymous, long accountId, String ticket) {
        // The ticket is URL-encoded and appended only when non-empty, e.g. a ticket of a b adds
        // &ticket=a%20b.
        String link = AppConfigManager.h52Url + "/share/anonymous.html?user_id=" + accountId
                + (TextUtils.isEmpty(ticket) ? "" : "&ticket=" + Uri.encode(ticket));
        share(activity, platform, accountId, activity.getString(R.string.app_name), null, link, null);
    }

    public static void share(Activity activity, int platform, long accountId, String title, String desc, String link, Bitmap icon) {
        if (activity == null) {
            return;
        }
        // Any platform value other than 3, including unknown ones, goes to WeChat.
        if (platform == PLATFORM_SMS) {
            shareBySms(activity, join(title, desc, link));
        } else {
            WechatShareUtils.shareWebPage(activity, link, title, desc, icon, platform == PLATFORM_WX_TIMELINE);
        }
    }

    /**
     * Joins the non-empty parts with single spaces, e.g. (Hi, null, L) gives Hi L; if all parts
     * are empty the result is an empty string.
     */
    static String join(String title, String desc, String link) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{title, desc, link}) {
            if (!TextUtils.isEmpty(s)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    static void shareBySms(Context context, String body) {
        // smsto: with no number opens a composer with the body filled in; NEW_TASK lets a
        // non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A missing SMS app or other start failure ends in a failure toast instead of a crash.
            ToastUtil.showToast(R.string.failure);
        }
    }

    static boolean isWechatInstalled(Context context) {
        try {
            // The package manager finding the WeChat package counts as installed.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
