package com.l99.image;

public class UrlUtils {
    public static String extractExtension(String url) {
        int dotPos = url.lastIndexOf(".");
        int questionPos = url.lastIndexOf("?version=");
        if (-1 == questionPos || questionPos <= dotPos)
            return url.substring(dotPos, url.length());
        else
            return url.substring(dotPos, questionPos);
    }

    public static String buildCacheKey(String urlString) {
        String key = urlString.replaceAll("[:/,%?&=]", "+").replaceAll("[+]+",
                "+");
        key = key + UrlUtils.extractExtension(urlString);
        return key;
    }
}
