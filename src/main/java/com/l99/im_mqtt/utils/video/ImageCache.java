package com.l99.im_mqtt.utils.video;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of video thumbnails, sized as a share of the app's memory.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Cache settings; memCacheSize is in kilobytes.
     */
    public static class ImageCacheParams {
        public int memCacheSize = 1024 * 5;

        /**
         * Sets the memory cache to a share (0.01 to 0.8) of the VM's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
