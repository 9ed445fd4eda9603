/*
 * Receives Weixin's authorization reply; WxLogin implements it.
 */
package com.l99.ui.login.thirdparty;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Weixin 授权回来的通知接口
 */
public interface WxAuthCallback {
    void onAuthResponse(SendAuth.Resp resp);
}
