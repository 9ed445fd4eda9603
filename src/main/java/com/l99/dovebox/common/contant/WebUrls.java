package com.l99.dovebox.common.contant;

import com.l99.bedutils.config.AppConfigManager;

/**
 * Web地址集合类
 */
public final class WebUrls {

    // 收货地址
    public static final String saveAddressUrl = AppConfigManager.h52Url + "/sample-h5/saveAddress.html?ticket="
            + "&expire=" + "&colorType=1";
    // 交易记录
    public static final String exchangeRecordUrl = AppConfigManager.h52Url
            + "/sample-h5/exchangeRecord.html?ticket=" + "&expire=" + "&colorType=1";
    // 提现记录
    public static final String cashRecordUrl = AppConfigManager.h52Url + "/cash/record.html?ticket=";
}
