/*
 * Header-less fragment base that picks up the app and session singletons in onCreate and reports
 * page start in onResume and page end in onPause to Umeng analytics under the concrete class's
 * simple name.
 */
package com.l99.base;

import android.app.Fragment;
import android.os.Bundle;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.umeng.analytics.MobclickAgent;

public abstract class CSBaseFragWithoutHeader extends Fragment {

    protected DoveboxApp app;
    protected AppSessionState userManager;
    protected String pageName = this.getClass().getSimpleName();

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        app = DoveboxApp.getInstance();
        userManager = AppSessionState.getInstance();
    }

    @Override
    public void onResume ( ) {
        super.onResume();
        MobclickAgent.onPageStart( pageName );
    }

    @Override
    public void onPause ( ) {
        super.onPause();
        MobclickAgent.onPageEnd( pageName );
    }
}
