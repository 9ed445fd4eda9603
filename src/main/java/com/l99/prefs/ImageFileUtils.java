package com.l99.prefs;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Tells whether a path names an image: by its extension (jpg, jpeg, png, gif, webp, bmp), or, for
 * a local file without one, by whether its header decodes as an image.
 */
public class ImageFileUtils {

    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String name = path.toLowerCase(Locale.US);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        if (!new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType != null && options.outMimeType.startsWith("image/");
    }
}
