package com.l99.ui.login.thirdparty;

/**
 * 监听第三方登录结果
 */
public interface ThirdLoginListener {
    /**
     * 第三方登录成功，返回一个包含了用户信息的字符串
     *
     * @param response 获取到第三方用户信息后封装成的JSON字符串
     */
    void onSuccess(String response);

    /**
     * 微信授权请求发出前调用
     */
    void onCancel();

    /**
     * 网络异常等操作引起调起第三方登录失败，QQ登录被取消时为null
     */
    void onError(Exception e);
}
