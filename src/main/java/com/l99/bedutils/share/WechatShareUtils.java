package com.l99.bedutils.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.widget.ToastUtil;

/**
 * Shares a web page to WeChat (a friend, or moments when timeline). Without the WeChat app the
 * user is told so and nothing is sent.
 */
public class WechatShareUtils {

    public static void shareWebPage(String link, String title, String desc, Bitmap icon, boolean timeline) {
        shareWebPage(DoveboxApp.getInstance(), link, title, desc, icon, timeline);
    }

    public static void shareWebPage(Context context, String link, String title, String desc, Bitmap icon, boolean timeline) {
        if (!ShareManager.isWechatInstalled(context)) {
            ToastUtil.showToastRes(R.string.no_weixin_tip);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(ShareManager.WECHAT_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, ShareManager.join(title, desc, link));
        intent.putExtra("timeline", timeline);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
