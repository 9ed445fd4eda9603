package com.l99.ui.login.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * WeChat sign-in values (tokens, openid, nickname, avatar), kept like LoginPrefs keeps QQ's.
 */
public class WxPrefs {
    private static SharedPreferences prefs;
    private static WxPrefs instance;

    private WxPrefs(Context c) {
        if (prefs == null) {
            prefs = c.getApplicationContext().getSharedPreferences("com_tencent_wx_sdk_android", Context.MODE_PRIVATE);
        }
    }

    public static WxPrefs getInstance(Context c) {
        if (instance == null) {
            instance = new WxPrefs(c);
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
