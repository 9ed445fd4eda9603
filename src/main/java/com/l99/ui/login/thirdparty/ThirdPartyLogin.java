/*
 * Connects the per-platform login classes to the app's own oauth login API. loginWeixin and
 * loginQq each wrap a platform flow in a ThirdLoginListener. Its onSuccess reads the openid and
 * access token back from that platform's prefs and passes them to requestThirdLogin with a
 * platform code. requestThirdLogin signals LoginStartListener, then queues one Retrofit call whose
 * result goes to ApiLoginCallback. Platform cancels and errors go to LoginErrorListener, while a
 * failed server call reaches ApiLoginCallback.onCancel.
 */
package com.l99.ui.login.thirdparty;

import android.app.Activity;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXThirdResponse;

import retrofit2.Call;
import retrofit2.Response;

public class ThirdPartyLogin {
    /**
     * 微信登录
     *
     * @param activity          调起登录的Activity
     * @param errorListener     登录过程中出现错误的响应
     * @param apiCallback       登录成功，获取到登录用户信息后服务器响应
     * @param loginStartListener 开始登录网络请求
     */
    static public void loginWeixin(final Activity activity,
                                   final LoginErrorListener errorListener,
                                   final ApiLoginCallback apiCallback,
                                   final LoginStartListener loginStartListener) {
        WxLogin wxLogin = new WxLogin(activity, new ThirdLoginListener() {
            @Override
            public void onSuccess(String s) {
                // 登录成功后从Prefs中取出相应的参数
                WxPrefs prefs = WxPrefs.getInstance(activity);
                // These values are read after WxLogin has stored the token reply; a missing key
                // yields an empty string.
                String openId = prefs.getString("openid", "");
                String accessToken = prefs.getString("access_token", "");
                String unionId = prefs.getString("unionid", "");
                // Weixin passes its unionid, while the QQ flow passes an empty one.
                requestThirdLogin("WEIXIN_BED", openId, accessToken, unionId, apiCallback, loginStartListener);
            }

            @Override
            public void onCancel() {
                // WxLogin calls onCancel just before it sends its auth request, so this fires at
                // the start of each Weixin attempt where Weixin is installed, not only when the
                // user cancels.
                errorListener.onCancel();
            }

            @Override
            public void onError(Exception e) {
                errorListener.onError(e);
            }
        });
        // If Weixin is not installed, this only shows a toast and no listener is called.
        wxLogin.sendAuthRequest();
    }

    /**
     * QQ登录
     *
     * @param activity          调起登录的Activity
     * @param errorListener     登录过程中出现错误的响应
     * @param apiCallback       登录成功，获取到登录用户信息后服务器响应
     * @param loginStartListener 开始登录网络请求
     */
    static public QqLogin loginQq(final Activity activity,
                                  final LoginErrorListener errorListener,
                                  final ApiLoginCallback apiCallback,
                                  final LoginStartListener loginStartListener) {
        QqLogin qqLogin = new QqLogin(activity, new ThirdLoginListener() {
            @Override
            public void onSuccess(String response) {
                // qq登录成功后从Prefs中取出相应的参数
                LoginPrefs loginPrefs = LoginPrefs.getInstance(activity);
                // QQ supplies no unionid, so an empty string is sent.
                requestThirdLogin("QZONE_BED", loginPrefs.getString("openid", ""), loginPrefs.getString("access_token", ""), "", apiCallback, loginStartListener);
            }

            @Override
            public void onCancel() {
                // QqLogin never calls onCancel; QQ cancels arrive through onError with null.
                errorListener.onCancel();
            }

            @Override
            public void onError(Exception e) {
                errorListener.onError(e);
            }
        });
        qqLogin.login();
        // The instance is returned so the caller can keep it, for example to call logout.
        return qqLogin;
    }
    

    /**
     * 发起登录网络请求
     * @param authorization 第三方平台代码
     * @param openId 通过不同第三方平台返回的登录信息获取到的openId
     * @param accessToken 通过不同第三方平台返回的登录信息获取到的accessToken
     * @param unionId 同openId是两个不同的值，某些平台不返回这个参数就留空
     * @param apiCallback 回调
     * @param loginStartListener 开始请求
     */

    static public void requestThirdLogin(String authorization,
                                         String openId,
                                         String accessToken,
                                         String unionId,
                                         final ApiLoginCallback apiCallback,
                                         final LoginStartListener loginStartListener) {
        // onStart fires before the request is queued, so it runs even when the call fails at once.
        loginStartListener.onStart();
        Call<NYXThirdResponse> thirdLoginRequest = ApiClient.getInstance().oauthLogin(authorization, openId, accessToken, unionId);
        thirdLoginRequest.enqueue(new BaseApiCallback<NYXThirdResponse>() {
            @Override
            public void onResponse(Call<NYXThirdResponse> call, Response<NYXThirdResponse> response) {
                // Retrofit calls onResponse for any HTTP status, not only success codes.
                apiCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<NYXThirdResponse> call, Throwable t) {
                // The base handling runs first, and then the caller hears onCancel, the only
                // failure signal ApiLoginCallback has.
                super.onFailure(call, t);
                apiCallback.onCancel();
            }
        });
    }

    public interface LoginStartListener {
        void onStart();
    }

    /**
     * Receives only results from the platform step, before any server call.
     */
    public interface LoginErrorListener {
        void onCancel();
        void onError(Exception e);
    }

    /**
     * Receives the server's result; onCancel here means the server request failed.
     */
    public interface ApiLoginCallback {
        void onSuccess(NYXThirdResponse response);
        void onCancel();
    }


}
