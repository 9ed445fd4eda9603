// Stand-in for the Youzan shop SDK (com.youzan.sdk, not served on Maven Central): the shop sign-in token the app gets from its backend.
package com.youzan.sdk;

public class YouzanToken {
    private String accessToken;
    private String cookieKey;
    private String cookieValue;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCookieKey(String cookieKey) {
        this.cookieKey = cookieKey;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
