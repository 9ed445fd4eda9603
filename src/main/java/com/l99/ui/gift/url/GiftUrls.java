/*
 * Turns gift image values from the server into URLs under the configured static host, with
 * separate "big" and "gif" directories.
 */
package com.l99.ui.gift.url;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.l99.bedutils.config.AppConfigManager;
import com.l99.smallfeature.ImageLoader;

public class GiftUrls {
    @NonNull
    private static String baseBigDir() {
        return AppConfigManager.getStaticUrl() + "/nyx/gift/big/";
    }

    @NonNull
    private static String baseGifDir() {
        return AppConfigManager.getStaticUrl() + "/nyx/gift/gif/";
    }

    /**
     * Empty input gives null. Values that ImageLoader.isLocalPath rejects are returned unchanged;
     * all others get the big-image directory prefix. resolveGifUrl prefixes every non-empty value.
     */
    public static String resolveBigUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (!ImageLoader.isLocalPath(value)) {
            return value;
        }
        return baseBigDir() + value;
    }

    public static String resolveGifUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return baseGifDir() + value;
    }
}
