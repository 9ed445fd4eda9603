// Stand-in for Tencent X5's WebSettings (the X5 SDK is not served on Maven Central): the settings the app
// sets, passed on to the platform WebView's settings. App-cache, plugin and database-path settings are gone
// from the platform and are kept here only as values.
package com.tencent.smtt.sdk;

/**
 * Built only by WebView.getSettings(), which makes one per view on first call and returns that
 * same object afterwards, over that view's platform settings.
 */
@SuppressWarnings("deprecation")
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    public enum PluginState { ON, ON_DEMAND, OFF }

    private final android.webkit.WebSettings settings;
    private boolean appCacheEnabled;
    private String appCachePath;
    private String databasePath;
    private PluginState pluginState = PluginState.OFF;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) { settings.setJavaScriptEnabled(flag); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) { settings.setJavaScriptCanOpenWindowsAutomatically(flag); }
    public void setAllowFileAccess(boolean allow) { settings.setAllowFileAccess(allow); }
    public void setCacheMode(int mode) { settings.setCacheMode(mode); }
    public void setDatabaseEnabled(boolean flag) { settings.setDatabaseEnabled(flag); }
    public void setDomStorageEnabled(boolean flag) { settings.setDomStorageEnabled(flag); }
    public void setLoadWithOverviewMode(boolean overview) { settings.setLoadWithOverviewMode(overview); }
    public void setLoadsImagesAutomatically(boolean flag) { settings.setLoadsImagesAutomatically(flag); }
    public void setMixedContentMode(int mode) { settings.setMixedContentMode(mode); }
    public void setSupportZoom(boolean support) { settings.setSupportZoom(support); }
    public void setUseWideViewPort(boolean use) { settings.setUseWideViewPort(use); }
    public void setUserAgentString(String ua) { settings.setUserAgentString(ua); }
    public String getUserAgentString() { return settings.getUserAgentString(); }
    public void setAppCacheEnabled(boolean flag) { appCacheEnabled = flag; }
    public void setAppCachePath(String path) { appCachePath = path; }
    public void setDatabasePath(String path) { databasePath = path; }
    public void setPluginState(PluginState state) { pluginState = state; }
}
