/*
 * Holds shared-preference key names and a few fixed values as public static fields; LogoutHelper,
 * for example, clears anonyAvatar and anonyName through them. The fields are not final, so any
 * code can reassign them while the app runs.
 */
package com.l99.bedutils;

import com.l99.bedutils.text.CommonUtils;

public class PrefKeys {
    public static String ifValidPhotoPath = "if_valid_photo_path";
    public static String homeKeyPressed = "home_key_pressed";

    public static String locatedLat = "located_lat";
    public static String locatedLng = "located_lng";
    public static String locatedCity = "located_city";

    public static String serviceName = "Service_name";
    public static String serviceAccountId = "service_accountId";
    public static String servicePhotoPath = "service_photoPath";
    /**
     * Unlike the keys around it, this field holds a value: a relative photo path.
     */
    public static String defaultPhotoPath = "813/1450236450017_ud51eq.jpg";
    /**
     * This is an account id value, not a key. The "l" suffix makes the literal a long.
     */
    public static long systemAccountId = 1153579l;

    public static String violationalAvatar = "violational_avatar";      // 被封禁的用户头像

    public static String nearbyPages = "nearby_pages";
    public static String csApis = "cs_apis";
    public static String photoServers = "photo_servers";                // 上传photo服务器地址
    public static String configApis = "config_apis";
    public static String avatarServers = "avatar_servers";              // 上传avatar服务器地址
    public static String spamConfigUrl = "spam_config_url";
    public static String isFromLocale = "is_from_locale";
    public static String spamCommentSeverity = "spam_comment_severity";
    public static String spamLiveSeverity = "spam_live_severity";
    public static String spamRegisterSeverity = "spam_register_severity";
    public static String spamContentSeverity = "spam_content_severity";
    public static String officialIds = "official_ids";
    public static String youzanUrl = "youzan_url";
    public static String recommendation = "recommendation";
    public static String regexPwd = "regex_pwd";                        // 密码 正则
    public static String regexMessage = "regex_message";
    public static String staticServers = "static_servers";
    public static String anonyAvatar = "anony_avatar";
    public static String anonyName = "anony_name";
    public static String specifiedCharmLevel = "specified_charm_level"; // 需要显示魅力值的等级
    public static String specifiedWealthLevel = "specified_wealth_level";
    public static String releaseBroadcastLimitLevel = "release_broadcast_limit_level";
    public static String logback = "logback";
    public static String cachedBitmapUrl = "cached_bitmap_url";         // 缓存的 Bitmap Url
    public static String cachedLink = "cached_link";
    public static String whereToWebview = "where_to_webview";           // 端内外链接 类型判别
    /**
     * Built once when the class loads: yesterday's date string followed by "speed_match_count". It
     * keeps that date if the day changes while the process runs.
     */
    public static String speedMatchCount = CommonUtils.getYesterdayDate() + "speed_match_count";
}
