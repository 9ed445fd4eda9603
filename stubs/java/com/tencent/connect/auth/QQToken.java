// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, not served on Maven Central): the session token (never signed in here).
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return null;
    }

    public String getOpenId() {
        return null;
    }
}
