/*
 * Activity base that hosts a Tencent X5 WebView. getContainerView builds the container, either
 * from the subclass or from a default layout, and sets the web view up through WebViewHelper with
 * a callback that records the page's URL and title. It then lets the subclass configure the web
 * view. EventBus events and activity results become javascript: URL calls into the page, the web
 * view follows the activity's resume and pause, and onDestroy detaches and destroys it.
 */
package com.l99.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.R;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.text.CommonUtils;
import com.l99.bedutils.webview.WebViewHelper;
import com.l99.interfaces.JsCallback;
import com.l99.notify.BooleanHolder;
import com.l99.notify.StatusFlag;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.login.Login;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CSBaseWebViewAct extends BaseAct {
    public WebView webView;
    protected RelativeLayout containerLayout;
    /**
     * Set by the page callback's onUrl report.
     */
    private String shareUrl;
    private String pageTitle;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeat onCreate path from throwing.
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }

        getWindow().setFormat( PixelFormat.TRANSLUCENT );
    }

    @Override
    protected void onResume ( ) {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause ( ) {
        super.onPause();
        webView.onPause();
    }

    /**
     * Back leaves web history first, then closes. Back returns true, so it is consumed; other
     * keys go to the default handling. When CommonUtils.isRepeatTapOne() is true, back does nothing.
     */
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
        if ( !CommonUtils.isRepeatTapOne() ) {
            if ( keyCode == KeyEvent.KEYCODE_BACK ) {
                if ( webView.canGoBack() ) {
                    // Runs the onGoBack hook before the web view steps back in history.
                    onGoBack();
                    webView.goBack();
                } else {
                    // When the web view was opened from the welcome flow, closing goes to Login
                    // instead, and the marker is cleared so later visits close normally.
                    if ( SpHelper.getString( PrefKeys.whereToWebview, "" ).equals( "from_welcome" ) ) {
                        finish();
                        ActivityNav.startActivity( this, Login.class, R.anim.slide_in_from_left, R.anim.slide_out_to_right );
                        SpHelper.putString( PrefKeys.whereToWebview, "" );
                        SpHelper.commit();
                    } else {
                        finish();
                        overridePendingTransition( R.anim.slide_in_from_left, R.anim.slide_out_to_right );
                    }
                }
            }
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown( keyCode, event );
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown( keyCode, event );
    }

    @Override
    @TargetApi ( Build.VERSION_CODES.HONEYCOMB )
    protected View getContainerView ( ) {
        // A null from createContainerView selects base_webview_layout; whichever layout is used
        // must contain a base_webview view.
        containerLayout = createContainerView();

        if ( null == containerLayout ) {
            containerLayout = ( RelativeLayout ) getLayoutInflater().inflate( com.l99.bedchat.R.layout.base_webview_layout, null );
        }

        webView = ( WebView ) containerLayout.findViewById( com.l99.bedchat.R.id.base_webview);

        // The callback stores the reported URL in shareUrl and the title through setPageTitle,
        // returning each value unchanged.
        WebViewHelper.setupWebView(this, webView, new JsCallback() {
            @Override
            public String onUrl ( String url ) {
                shareUrl = url;
                return url;
            }

            @Override
            public String onTitle ( String title ) {
                setPageTitle( title );
                return title;
            }
        }, null);
        // initWebView runs after the helper's setup, so subclass settings apply on top of it.
        initWebView( webView );

        return containerLayout;
    }

    /**
     * Overridable; the default value comes from WebViewHelper.buildAuthHeader().
     */
    protected String getUserAgent ( ) {
        return WebViewHelper.buildAuthHeader();
    }

    public void evaluateJs ( String account ) {
        WebViewHelper.openLuckyDraw(this, account, webView);
    }

    public void setPageTitle ( String pageTitle ) {
        this.pageTitle = pageTitle;
    }

    private void loadUrlOnUiThread ( final String url ) {
        // WebView calls must run on the UI thread; runOnUiThread runs the load at once when
        // already there and posts it otherwise.
        runOnUiThread( new Runnable() {
            @Override
            public void run ( ) {
                webView.loadUrl( url );
            }
        } );
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJsArg ( String value ) {
        // Null stays null, and string concatenation at the call site then writes the text null
        // into the script.
        if ( value == null ) {
            return null;
        }
        // Backslashes are doubled first so the ones added before quotes are not doubled again;
        // input a'b\c becomes a\'b\\c.
        return value.replace( "\\", "\\\\" ).replace( "'", "\\'" );
    }

    @Subscribe ( threadMode = ThreadMode.MAIN )
    public void onEvent ( StatusFlag o ) {
        // Calls the page's wxCallBack with 'true' or 'false' taken from the event's isZero().
        loadUrlOnUiThread( "javascript:wxCallBack('" + String.valueOf( o.isZero() ) + "')" );
    }

    @Subscribe ( threadMode = ThreadMode.MAIN )
    public void onEvent ( BooleanHolder o ) {
        // Same pattern for shareCallback with isEnabled(), loaded through WebViewHelper.
        WebViewHelper.loadUrlOnUiThread("javascript:shareCallback('" + String.valueOf(o.isEnabled()) + "')", this, webView);
    }

    protected abstract void initWebView ( WebView webView );

    protected abstract RelativeLayout createContainerView ( );

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Request code 1 hands a chosen account to the page's getElements: the account id (0 when
        // absent), a fixed '0', then the escaped name and photo.
        switch ( requestCode ) {
            case 1:
                if ( data != null ) {
                    loadUrlOnUiThread( "javascript:getElements('" + data.getLongExtra( "account_id", 0L ) + "','0','" + escapeJsArg( data.getStringExtra( "name" ) ) + "','" +
                            escapeJsArg( data.getStringExtra( "photo" ) ) + "')" );
                }
                break;
        }
    }

    @Override
    protected void onDestroy ( ) {
        // Unregistering first stops events from posting scripts into a web view that is being torn
        // down.
        EventBus.getDefault().unregister( this );

        if ( null != webView ) {
            // The web view is removed from its parent before it is destroyed, and nulling the
            // field makes the check above skip any second teardown.
            containerLayout.removeView( webView );
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Hook called just before the back key makes the web view go back; empty by default.
     */
    protected void onGoBack () {}
}
