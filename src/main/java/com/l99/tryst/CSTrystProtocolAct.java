/*
 * Shows an agreement web page in a window sized to 80% of the screen, with cancel and confirm
 * buttons that close it and report to a DialogClickListener. During onCreate the activity posts a
 * TrystProtocolHolder wrapping itself on EventBus, so a subscriber can obtain the instance and set
 * button texts or the callback. The back key and other key presses are consumed, and touches
 * outside do not close it, so the buttons are the only way out.
 */
package com.l99.tryst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.l99.DoveboxApp;
import com.l99.base.CSBaseWebViewAct;
import com.l99.bedchat.R;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.text.RepeatTapUtils;
import com.l99.interfaces.DialogClickListener;
import com.l99.notify.TrystProtocolHolder;
import com.l99.widget.HeaderBackTopView;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class CSTrystProtocolAct extends CSBaseWebViewAct implements View.OnClickListener {

    private Button cancelButton, confirmButton;
    private CharSequence cancelText, confirmText;

    public static final String USER_AGREEMENT_URL = AppConfigManager.h52Url + "/sharePage/userAgreement.html?location=true";

    private DialogClickListener callback;

    private String pageUrl;

    @Override
    protected void setTitleTop(HeaderBackTopView titleTop) {
        // The header is removed entirely (GONE), not just its back arrow.
        titleTop.setBackVisible(false);
        titleTop.setVisibility(View.GONE);
    }

    @Override
    protected void initWebView(WebView webView) {
    }

    @Override
    protected RelativeLayout createContainerView() {
        // The custom layout holding btn_cancel and btn_confirm; bindButtons looks them up through
        // containerLayout.
        return (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_tryst_protocol, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        // Buttons are bound before the event is posted, so a subscriber that calls setCancelText
        // or setConfirmText on the posting thread finds non-null buttons.
        bindButtons();
        EventBus.getDefault().post(new TrystProtocolHolder(this));
        // Re-applies any texts stored before the buttons existed.
        setCancelText(cancelText);
        setConfirmText(confirmText);
        loadPageUrl();
    }

    private void loadPageUrl() {
        // When pageUrl is empty, the user agreement page loads instead.
        if (!TextUtils.isEmpty(pageUrl)) {
            if (webView != null) {
                webView.loadUrl(pageUrl);
            }
        } else {
            if (webView != null) {
                webView.loadUrl(USER_AGREEMENT_URL);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Each dimension is 80% of the stored screen size; for example, a height of 1920 gives
        // 1536. It is set in onStart, so it is re-applied whenever the activity starts.
        params.height = (int) (DoveboxApp.screenHeight * 0.8);
        params.width = (int) (DoveboxApp.screenWidth * 0.8);
        window.setAttributes(params);
    }

    private void bindButtons() {
        cancelButton = (Button) containerLayout.findViewById(R.id.btn_cancel);
        confirmButton = (Button) containerLayout.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setCancelText(CharSequence text) {
        this.cancelText = text;
        // Empty text keeps the button's label from the layout.
        if (!TextUtils.isEmpty(text) && cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public void setConfirmText(CharSequence text) {
        this.confirmText = text;
        if (!TextUtils.isEmpty(text) && confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    /**
     * Back is ignored.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // The activity finishes before the callback runs; a null callback is skipped.
                finish();
                if (callback != null) {
                    callback.onCancelClick();
                }
                break;
            case R.id.btn_confirm:
                finish();
                if (callback != null) {
                    callback.onConfirmClick();
                }
                break;
        }
    }

    public void setCallback(DialogClickListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, so no key press reaches the default handling.
        RepeatTapUtils.isRepeatTapOne();
        return true;
    }
}
