package com.l99.image2;

import android.text.TextUtils;

/**
 * The file name ending of a saved picture, from its url: ".gif", ".png", ".webp" or ".jpg".
 */
public class ImageNameGenerator {

    public static String generate(String url) {
        if (TextUtils.isEmpty(url)) {
            return ".jpg";
        }
        String path = url.toLowerCase();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".gif")) {
            return ".gif";
        } else if (path.endsWith(".png")) {
            return ".png";
        } else if (path.endsWith(".webp")) {
            return ".webp";
        }
        return ".jpg";
    }
}
