/*
 * Fragment base that shows a Tencent X5 WebView page whose URL and title come from the arguments
 * Bundle. onCreateView inflates the layout through CSBaseFrag, which also runs initHeader, then
 * sets up the web view with WebViewHelper, hands it to the subclass through onWebViewReady, loads
 * the URL and registers on EventBus. EventBus events and activity results become javascript: calls
 * into the page. A WebViewBackEvent goes back in web history or closes the activity, and the web
 * view is destroyed in onDestroy.
 */
package com.l99.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.l99.bedchat.R;
import com.l99.bedutils.webview.WebViewHelper;
import com.l99.interfaces.JsCallback;
import com.l99.notify.BooleanHolder;
import com.l99.notify.StatusFlag;
import com.l99.notify.WebViewBackEvent;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CSBaseWebViewFrag extends CSBaseFrag {
    protected WebView webView;
    /**
     * Follows setUserVisibleHint; back events are ignored while it is false.
     */
    protected boolean userVisible = true;
    private HeaderBackTopView headerView;
    private Activity activity;
    /**
     * The page callback fills jsTitle and currentUrl; title is read from the arguments.
     */
    private String jsTitle, title, currentUrl;
    private RelativeLayout rootView;
    private Fragment parentFragment;

    @Override
    protected int getLayoutId ( ) {
        // A layout from getCustomLayoutId wins over the default; it still needs a base_webview
        // view, and onCreateView casts its root to RelativeLayout.
        int layoutId = getCustomLayoutId();
        if ( 0 != layoutId ) {
            return layoutId;
        }
        return R.layout.base_webview_frag_layout;
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // CSBaseFrag has already run initHeader here, so headerView is set before the page reports
        // any title.
        rootView = ( RelativeLayout ) super.onCreateView( inflater, container, savedInstanceState );
        activity = getActivity();
        initWebView();
        // Paired with the unregister in onDestroyView, so each view lifetime registers once.
        registerEventBus();
        return rootView;
    }

    private void initWebView ( ) {
        // Without a root view there is nothing to set up or load.
        if ( null == rootView ) return;

        // A web view left from an earlier view of this fragment is torn down before the field
        // points at the new one.
        if ( null != webView ) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        webView = ( WebView ) rootView.findViewById( R.id.base_webview);

        // findViewById gives null when the layout has no loadingProgressBar; the helper also
        // receives null from CSBaseWebViewAct.
        View progressBar = rootView.findViewById(R.id.loadingProgressBar);

        WebViewHelper.setupWebView(activity, webView, new JsCallback() {
            @Override
            public String onUrl ( String url ) {
                setCurrentUrl( url );
                return url;
            }

            @Override
            public String onTitle ( String title ) {
                setTitle( title );
                return title;
            }
        }, progressBar);
        // loadArguments runs after onWebViewReady, so subclass settings are in place before the
        // first load.
        if (webView != null) onWebViewReady(webView);
        loadArguments();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if ( null != bundle ) {
            String url = bundle.getString("url");
            title = bundle.getString("title");
            boolean isShouldAddTicket = bundle.getBoolean("isShouldAddTicket",false);
            if ( !TextUtils.isEmpty(url) ) {
                // URLs containing ticket=, or any URL when isShouldAddTicket is true, go through
                // openLuckyDraw, and others load directly. An empty or missing url shows a
                // not-found toast, and with no arguments nothing loads.
                if ( url.contains("ticket=") || isShouldAddTicket) {
                    WebViewHelper.openLuckyDraw(activity, url, webView);
                } else {
                    WebViewHelper.loadUrlOnUiThread(url, activity, webView);
                }
            } else {
                ToastUtil.show("对不起，你访问的资源不存在");
            }
        }
    }

    private void registerEventBus(){
        EventBus.getDefault().register( this );
    }

    @Override
    protected void initHeader ( HeaderBackTopView header ) {
        // Default title and back button; setTitle replaces the title once the page reports a
        // non-empty one.
        header.setTitle("活动");
        header.setBackVisible( true );
        headerView = header;
    }

    public void setTitle( String title ) {
        jsTitle = title;
        // Empty titles leave the header text as it is, though jsTitle still records them.
        if ( null != headerView && !TextUtils.isEmpty( title ) ) {
            headerView.setTitle( title );
        }
    }

    public void setCurrentUrl( String url ) {
        currentUrl = url;
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJsArg ( String value ) {
        if ( value == null ) {
            return null;
        }
        // Backslashes go before quotes, so O'Neil\x turns into O\'Neil\\x and stays one string
        // literal.
        return value.replace( "\\", "\\\\" ).replace( "'", "\\'" );
    }

    @Subscribe ( threadMode = ThreadMode.MAIN )
    public void onEvent ( StatusFlag event ) {
        // Reports isZero() to the page's wxCallBack as 'true' or 'false'.
        WebViewHelper.loadUrlOnUiThread("javascript:wxCallBack('" + String.valueOf(event.isZero()) + "')", activity, webView);
    }

    @Subscribe ( threadMode = ThreadMode.MAIN )
    public void onEvent ( BooleanHolder o ) {
        WebViewHelper.loadUrlOnUiThread("javascript:shareCallback('" + String.valueOf(o.isEnabled()) + "')", activity, webView);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        switch ( requestCode ) {
            case 1:
                if ( data != null ) {
                    // Request code 1 passes a chosen account to the page's getElements: the id (0
                    // when missing), a fixed '0', then the escaped name and photo.
                    WebViewHelper.loadUrlOnUiThread("javascript:getElements('"
                            + data.getLongExtra("account_id", 0L) + "','0','"
                            + escapeJsArg(data.getStringExtra("name")) + "','"
                            + escapeJsArg(data.getStringExtra("photo")) + "')", this.activity, webView);
                }
                break;
        }
    }

    @Override
    public void onDestroyView ( ) {
        // Unregistered with the view; the web view itself lives on until onDestroy.
        EventBus.getDefault().unregister( this );
        super.onDestroyView();
    }

    @Override
    public void onDestroy ( ) {
        // Detaches, stops and destroys the web view, then nulls it so goBackOrClose and a later
        // initWebView skip it.
        if ( null != webView ) {
            rootView.removeView( webView );
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint ( boolean v ) {
        super.setUserVisibleHint( v );
        this.userVisible = v;
    }

    @Subscribe ( threadMode = ThreadMode.MAIN )
    public void onEventMainThread ( WebViewBackEvent event ) {
        // getParentFragment exists from API 17; on older versions parentFragment stays null and
        // the hidden-parent check never applies.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            parentFragment = getParentFragment();
        }

        // Several fragments can receive the same back event; a hidden parent, or userVisible being
        // false, makes this one ignore it.
        if ( null != parentFragment && parentFragment.isHidden() ) {
            return;
        }

        if ( userVisible ) {
            goBackOrClose();
        }
    }

    public void goBackOrClose() {
        // Web history comes first; with none left, the host activity finishes with a slide-out
        // animation.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        }
    }

    protected abstract void onWebViewReady(WebView webView);

    /**
     * 0 keeps the default base_webview_frag_layout.
     */
    protected int getCustomLayoutId() {
        return 0;
    }
}
