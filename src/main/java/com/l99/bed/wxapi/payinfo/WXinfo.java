package com.l99.bed.wxapi.payinfo;

import java.io.Serializable;

/**
 * The WeChat pay order the backend makes (ResponseData.weixin): what WeixinPayActivity hands to
 * the WeChat pay request.
 */
public class WXinfo implements Serializable {
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
