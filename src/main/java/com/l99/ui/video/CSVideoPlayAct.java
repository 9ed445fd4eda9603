/*
 * Plays a video page in the base web-view activity, with a black status bar and no title header.
 * onCreate reads video_url and the isShouldAddTicket flag from the extras. It then either passes
 * the address to evaluateJs or loads it directly in the web view that initWebView stored in
 * pageWebView. Background music is paused on create and resumed on destroy, so the two calls pair
 * across the activity's life.
 */
package com.l99.ui.video;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.AppSessionState;
import com.l99.base.CSBaseWebViewAct;
import com.l99.bedchat.R;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.music.CSMusicPlayService;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

public class CSVideoPlayAct extends CSBaseWebViewAct {
    private WebView pageWebView;
    private boolean addTicket;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, ActivityCompat.getColor(this, R.color.black));
        // The extras are read without a null check, so callers must start this activity with them.
        // pageWebView must already be set by initWebView when the loadUrl branch runs.
        Bundle bundle = getIntent().getExtras();
        videoUrl = bundle.getString("video_url");
        addTicket = bundle.getBoolean("isShouldAddTicket", false);
        if (addTicket) {
            evaluateJs(videoUrl);
        } else {
            pageWebView.loadUrl(videoUrl);
        }

        // 停止播放音乐
        CSMusicPlayService musicService = AppSessionState.getInstance().getMusicService();
        if (null != musicService) {
            musicService.pauseTemporarily();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity directly instead of stepping back through the web view's
        // pages.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        //令其不在相应其他控件
        return false;
    }

    @Override
    protected RelativeLayout createContainerView() {
        //本界面的webview没有borderLayoy，直接返回null
        return null;
    }

    @Override
    protected void initWebView(WebView webView) {
        pageWebView = webView;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        // The header is hidden so the video page fills the screen under the black status bar.
        headerBackTopView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSMusicPlayService musicService = AppSessionState.getInstance().getMusicService();
        if (null != musicService) {
            musicService.resumeAfterPause();
        }
    }

}
