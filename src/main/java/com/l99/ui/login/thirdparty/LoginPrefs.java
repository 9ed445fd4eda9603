/*
 * Keeps QQ login data in one private SharedPreferences file that is opened on the first
 * getInstance call. QqLogin writes the token and profile here, ThirdPartyLogin reads them back,
 * and logout clears them.
 */
package com.l99.ui.login.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {
    private static SharedPreferences prefs;
    private static LoginPrefs instance;

    private LoginPrefs(Context c) {
        // The file is opened only once, from whichever context arrives first; contexts passed
        // later are not used.
        if (prefs == null) {
            prefs = c.getSharedPreferences("com_tencent_qq_sdk_android", Context.MODE_PRIVATE);
        }
    }

    public static LoginPrefs getInstance(Context c) {
        if (instance == null) {
            instance = new LoginPrefs(c);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so a value can be read as soon as this call returns.
        prefs.edit().putString(key, value).commit();
    }

    public void putLong(String key, long value){
        prefs.edit().putLong(key, value).commit();
    }

    public void putInt(String key, int value){
        prefs.edit().putInt(key, value).commit();
    }

    public String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
