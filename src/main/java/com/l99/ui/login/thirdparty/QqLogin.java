/*
 * Runs QQ login through the Tencent SDK and reports to one ThirdLoginListener. login starts SDK
 * authorization with this object as the listener. On completion, the auth JSON (token, openid,
 * expiry) is kept in a nested listener while a second SDK request fetches the profile. That
 * listener writes the token and the trimmed profile fields into LoginPrefs and only then calls
 * onSuccess, so the receiver can read them back. A cancel at either step is reported as
 * onError(null), and SDK errors arrive as an Exception carrying code, detail and message.
 */
package com.l99.ui.login.thirdparty;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.l99.bedutils.text.CommonUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLogin implements IUiListener {
    public Activity activity;
    private Tencent tencent;

    public ThirdLoginListener listener;

    public QqLogin(Activity activity, ThirdLoginListener listener) {
        this.activity = activity;
        // The Tencent instance is bound to the application context; login and logout still pass
        // the activity.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity.getApplicationContext());
        this.listener = listener;
    }

    public void login() {
        // With a valid session nothing happens: there is no SDK call and no listener callback.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", this);
        }
    }

    public void logout() {
        if (tencent != null) {
            tencent.logout(activity);
        }
        // Clears every key in the QQ prefs file, including the values a finished login wrote.
        LoginPrefs.getInstance(activity).clear();
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            // A cancel maps to onError with null rather than onCancel, as the listener interface
            // describes.
            listener.onError(null);
        }
    }

    @Override
    public void onComplete(Object response) {
        UserInfo info = new UserInfo(activity, tencent.getQQToken());
        // The auth response is carried into the profile callback, so the token and openid are
        // stored together with the profile.
        info.getUserInfo(new QqUserInfoListener((JSONObject) response));
    }

    @Override
    public void onError(UiError uiError) {
        if (listener != null) {
            listener.onError(new Exception("errorCode: " + uiError.errorCode
                    + "\n" + " errorDetail: " + uiError.errorDetail
                    + "\n" + " errorMessage: " + uiError.errorMessage));
        }
    }

    class QqUserInfoListener implements IUiListener {
        private JSONObject json;

        public QqUserInfoListener(JSONObject json) {
            this.json = json;
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onError(null);
            }
        }

        @Override
        public void onComplete(Object o) {
            JSONObject response = (JSONObject) o;
            Log.d("TencentQQLogin", "TencentQQLogin#onComplete: " + o);

            try {
                String punctuationNickname = CommonUtils.removePunctuation(response.optString("nickname"));
                // Punctuation is stripped first, then the name is cut to 20 chars; a 25-char
                // result keeps its first 20.
                String nickname = punctuationNickname.length() > 20 ? punctuationNickname.substring(0, 20) : punctuationNickname;
                String smallAvatar = response.optString("figureurl_qq_1");
                String bigAvatar = response.optString("figureurl_qq_2");
                // Prefers the larger avatar URL and falls back to the small one when it is empty.
                String userAvatar = TextUtils.isEmpty(bigAvatar) ? smallAvatar : bigAvatar;
                String accessToken = json.optString("access_token");
                String openId = json.optString("openid");
                long expires_in = json.optLong("expires_in");
                // user_id stores the same openid value again.
                String user_id = json.optString("openid");
                String gender = response.optString("gender");
                LoginPrefs loginPrefs = LoginPrefs.getInstance(activity);
                loginPrefs.putString("access_token", accessToken);
                loginPrefs.putString("openid", openId);
                loginPrefs.putLong("expires_in", expires_in);
                loginPrefs.putString("nickname", nickname);
                loginPrefs.putString("avatar", userAvatar);
                // Authorization time is stored in whole seconds.
                loginPrefs.putLong("authorizetime", System.currentTimeMillis() / 1000);
                loginPrefs.putString("user_id", user_id);
                // Gender is 1 only for the exact string "男"; anything else, including an empty
                // value, gives 0.
                loginPrefs.putInt("gender", gender.equals("男") ? 1 : 0);
            } catch (Exception e) {
                // A failure while storing is only printed, and onSuccess below still runs.
                e.printStackTrace();
            }

            if (listener != null) {
                // The listener receives the profile JSON, not the auth JSON.
                listener.onSuccess(response.toString());
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (listener != null) {
                listener.onError(new Exception("errorCode: " + uiError.errorCode
                        + "\n" + " errorDetail: " + uiError.errorDetail
                        + "\n" + " errorMessage: " + uiError.errorMessage));
            }
        }
    }
}
