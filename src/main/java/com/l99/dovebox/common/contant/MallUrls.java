package com.l99.dovebox.common.contant;

/**
 * The point-shop pages of WebUrls, under the name the mall screen uses.
 */
public class MallUrls {
    public static final String saveAddressUrl = WebUrls.saveAddressUrl;
    public static final String exchangeRecordUrl = WebUrls.exchangeRecordUrl;
    public static final String cashRecordUrl = WebUrls.cashRecordUrl;
}
