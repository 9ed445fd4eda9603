/*
 * Shows web content that reloads whenever the fragment resumes while visible to the user, except
 * on the first resume after its view is created.
 */
package com.l99.ui.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.base.CSBaseWebViewFrag;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

public class CSWebViewSimpleImpFrag extends CSBaseWebViewFrag {
    /**
     * Skips the reload when the page has just loaded on view creation.
     */
    private boolean justCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //fragment重新创建
        justCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && userVisible){//仅在用户可见时刷新
            if (!justCreated){
                webView.reload();
            }
        }
        // Cleared on every resume, including when no reload happens, so only later resumes can
        // reload.
        justCreated=false;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {
        super.initHeader(headerBackTopView);
    }

    @Override
    protected void onWebViewReady(WebView webView) {

    }

}
