/*
 * Runs Weixin OAuth login from authorization code to stored profile and reports to a required
 * ThirdLoginListener. The constructor registers this instance with WXEntryActivity as the auth
 * callback. sendAuthRequest sends an auth request tagged with a random state, and onAuthResponse
 * accepts only a reply carrying that state. Acceptance leads to a code-for-token exchange and then
 * a profile fetch with that token, and each step writes into WxPrefs. onSuccess fires only after
 * both requests succeed and the nickname and avatar are stored; rejected replies, HTTP failures
 * and JSON errors end in onError.
 */
package com.l99.ui.login.thirdparty;

import android.app.Activity;
import android.text.TextUtils;

import com.iqcong.qingcongqi.wxapi.WXEntryActivity;
import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.image2.ByteEncoder;
import com.l99.widget.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wx login
 * <p/>
 * to login, use {@link #sendAuthRequest()}
 */
public class WxLogin implements WxAuthCallback {
    /**
     * Shared by all instances and created once; the app is registered with the API only on that
     * first creation.
     */
    public static IWXAPI api;

    /**
     * One secure generator for all instances, used for each request's state value.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * The state sent with the pending request; it is null before any request and after a matching
     * reply is accepted.
     */
    private String authState;

    public Activity activity;
    public ThirdLoginListener listener;

    public WxLogin(Activity activity, ThirdLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (this.listener == null) {
            throw new IllegalArgumentException("LFRequestListener can't be null...");
        }
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
            api.registerApp("YOUR_WX_APP_ID");
        }
        WXEntryActivity.setAuthCallback(this);
    }

    public void sendAuthRequest() {
        // Without Weixin installed only a toast shows, and the listener gets no callback at all.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToastRes(R.string.no_weixin_tip);
            return;
        }

        // onCancel here announces that the request is about to go out; ThirdPartyLogin forwards it
        // to its error listener's onCancel.
        listener.onCancel();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Sixteen random bytes are encoded into a new state for each request, so a reply to an
        // earlier request no longer matches.
        byte[] stateBytes = new byte[16];
        STATE_RANDOM.nextBytes(stateBytes);
        authState = ByteEncoder.encode(stateBytes);
        req.state = authState;
        req.transaction = "suprise";
        api.sendReq(req);
    }

    @Override
    public void onAuthResponse(final SendAuth.Resp resp) {
        // A null reply is ignored without any callback.
        if (resp != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The state must equal the one just sent; a missing or different state ends the
                // flow with onError before any network call.
                if (authState == null || !authState.equals(resp.state)) {
                    listener.onError(new Exception(""));
                    return;
                }
                // Cleared so the same reply cannot be accepted twice.
                authState = null;
            	// 授权成功
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        WxPrefs prefs = WxPrefs.getInstance(activity);
                        // Exchanges the reply's code for a token, using the app id, the secret and
                        // grant_type authorization_code.
                        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                                "YOUR_WX_APP_ID",
                                "YOUR_WX_APP_SECRET",
                                resp.code);
                        requestAccessToken(prefs, url);
                    }
                });
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) { //授权失败
                ToastUtil.showToast("已拒绝授权登录");
                listener.onError(new Exception("已拒绝授权登录"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { //用户取消
                ToastUtil.showToast("已取消授权登录");
                listener.onError(new Exception("已取消授权登录"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                ToastUtil.showToast("请求失败，请重试");
                listener.onError(new Exception("请求失败，请重试"));
            } else {
                ToastUtil.showToast("发生未知错误");
                listener.onError(new Exception("发生未知错误"));
            }
        }
    }

    /**
     * 获取accessToken
     * */
    private void requestAccessToken(final WxPrefs prefs, String url) {
        ApiClient.getInstance().enqueueGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new Exception(""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Request time is stored in whole seconds as soon as an HTTP success arrives,
                    // and written again after the token fields.
                    prefs.putInt("REQUEST_TIME", (int) (System.currentTimeMillis() / 1000));

                    try {
                        JSONObject resp = new JSONObject(response.body().string());
                        // Weixin can report an error inside a successful HTTP reply through an
                        // errcode field; the prefs are then cleared before onError.
                        if (resp.has("errcode")) {
                            prefs.clear();
                            String errmsg = resp.getString("errmsg");
                            listener.onError(new Exception(errmsg));
                            return;
                        }

                        // getString and getInt throw when a field is missing, for example unionid,
                        // and the catch below turns that into onError.
                        String accessToken = resp.getString("access_token");
                        String refreshToken = resp.getString("refresh_token");
                        int expiresIn = resp.getInt("expires_in");
                        String openid = resp.getString("openid");
                        String unionid = resp.getString("unionid");
                        prefs.putString("access_token", accessToken);
                        prefs.putString("refresh_token", refreshToken);
                        prefs.putInt("expires_in", expiresIn);
                        prefs.putString("openid", openid);
                        prefs.putString("unionid", unionid);
                        prefs.putInt("REQUEST_TIME", (int) (System.currentTimeMillis() / 1000));
                        // The profile fetch starts only after the token fields are stored.
                        fetchUserInfo(accessToken, openid, prefs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(new Exception(""));
                    }
                } else {
                    // A non-success reply is closed here because its body is never read.
                    response.close();
                    listener.onError(new Exception(""));
                }
            }
        });
    }

    /**
     * 获取userInfo
     * */
    public void fetchUserInfo(String accessToken, String openid, final WxPrefs prefs) {
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openid);
        ApiClient.getInstance().enqueueGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new Exception(""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String responseStr = response.body().string();
                        JSONObject resp = new JSONObject(responseStr);
                        // Unlike the token step, an errcode here leaves the stored tokens in place
                        // and passes the whole raw reply as the error message.
                        if (resp.has("errcode")) {
                            String errmsg = resp.getString("errmsg");
                            ToastUtil.showToast(errmsg);
                            listener.onError(new Exception(responseStr));
                            return;
                        }

                        String nickname = resp.getString("nickname");
                        String userAvatar = resp.getString("headimgurl");
                        // Only surrounding whitespace is trimmed, and an empty nickname is stored
                        // as it is.
                        String punctuationName = !TextUtils.isEmpty(nickname) ? nickname.trim() : nickname;

                        prefs.putString("nickname", punctuationName);
                        prefs.putString("headimgurl", userAvatar);
                        // The listener gets the raw profile JSON; ThirdPartyLogin ignores it and
                        // reads openid, token and unionid from WxPrefs.
                        listener.onSuccess(responseStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(new Exception(""));
                    }
                } else {
                    response.close();
                    listener.onError(new Exception(""));
                }
            }
        });
    }

}
