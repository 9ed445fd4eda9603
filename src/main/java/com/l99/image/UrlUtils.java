/*
 * Derives file extensions and cache keys from image URLs; buildCacheKey appends extractExtension's
 * result so each key ends in the image's extension.
 */
package com.l99.image;

public class UrlUtils {
    public static String extractExtension(String url) {
        int questionPos = url.indexOf("?");
        String path = -1 == questionPos ? url : url.substring(0, questionPos);
        int dotPos = path.lastIndexOf(".");
        // A dot before the last '/' belongs to a directory, not the file name: "a.b/c" gives ""
        // and "x/y.png?z=1" gives ".png".
        if (dotPos <= path.lastIndexOf("/"))
            return "";
        else
            return path.substring(dotPos, path.length());
    }

    public static String buildCacheKey(String urlString) {
        String key = urlString.replaceAll("[:/,%?&=]", "+").replaceAll("[+]+",
                "+");
        key = key + UrlUtils.extractExtension(urlString);
        return key;
    }
}
