/*
 * Encodes a bitmap as PNG bytes in memory, optionally recycling it afterwards.
 */
package com.l99.dovebox.common.bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap工具类
 */
public class BitmapUtils {
    
    public static byte[] toPngBytes(Bitmap source, boolean autoRecycle){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos);
        // Recycling happens only after compress has written the data, so the bytes stay intact,
        // but the caller must not use the bitmap again.
        if(autoRecycle){
            source.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
