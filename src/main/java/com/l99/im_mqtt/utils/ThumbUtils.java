/*
 * Decodes an image file into a bitmap of exactly width by height, first downsampling while
 * decoding and then centre-cropping.
 */
package com.l99.im_mqtt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class ThumbUtils {
    public Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // first pass only reads the image bounds
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        // Width and height must be positive. The smaller ratio is used so neither side drops below
        // the target: 4000x3000 into 200x200 gives 20 and 15, so 15, which the decoder may round
        // down to a power of two.
        int beWidth = bitmapWidth / width;
        int beHeight = bitmapHeight / height;
        int be = (beWidth < beHeight) ? beWidth : beHeight;
        if (be <= 0) be = 1;
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // Crops the centre to the requested size and recycles the intermediate bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
