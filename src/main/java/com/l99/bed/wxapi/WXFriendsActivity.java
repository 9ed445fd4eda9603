/*
 * Opens from a link that carries a dashboardid query parameter and forwards that id to
 * WelcomActivity along with a weixin marker. Visits are reported to MobclickAgent between onResume
 * and onPause.
 */
package com.l99.bed.wxapi;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.l99.R;
import com.l99.WelcomActivity;
import com.l99.prefs.ActivityNav;
import com.umeng.analytics.MobclickAgent;

/**
 * [微信好友推荐之点开页面]<br/>
 */
public class WXFriendsActivity extends Activity {
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WXFriendsActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXFriendsActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        redirectToDashboard(uri);
    }

    /**
     * With no link data the method returns before finish() is reached, so this activity stays on
     * screen. A link without dashboardid passes null on as the id.
     */
    private void redirectToDashboard(Uri uri) {
        if(uri==null)
            return;
        String dashboardid = uri.getQueryParameter("dashboardid");
        Bundle args = new Bundle();
        args.putString("weixin", "weixin");
        args.putString("dashboardId", dashboardid);
        ActivityNav.startActivity(this, WelcomActivity.class, args,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        // finish() closes this entry activity once the forward has been started.
        finish();
    }
}
