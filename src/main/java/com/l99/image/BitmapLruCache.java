/*
 * Caches bitmaps by URL, holding at most 30 entries, and wraps each in a SoftReference so the
 * garbage collector can reclaim it under memory pressure. getBitmap treats a cleared reference as
 * a miss and drops its entry.
 */
package com.l99.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache extends
        LinkedHashMap<String, SoftReference<Bitmap>> {
    private static final long serialVersionUID = 4687950469523498447L;
    private int CACHE_CAPACITY = DEFAULT_CACHE_CAPACITY;
    private static final int DEFAULT_CACHE_CAPACITY = 30;

    @Override
    protected boolean removeEldestEntry(
            Map.Entry<String, SoftReference<Bitmap>> eldest) {
        // LinkedHashMap calls this after each put; returning true evicts the eldest insertion, so
        // the 31st entry removes the one touched longest ago.
        return size() > CACHE_CAPACITY;
    }
    
    public synchronized Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> bitmapRef = super.get(url);
        if (bitmapRef != null) {
            bitmap = bitmapRef.get();
            if (bitmap == null) {
                remove(url);
            } else {
                // re-insert to mark as most recently used
                remove(url);
                put(url, bitmapRef);
            }
        }
        return bitmap;
    }

    public boolean putBitmap(String url, Bitmap bitmap) {
        // Uses the same monitor as getBitmap so that puts, evictions and reordering do not
        // interleave; the result is always true.
        synchronized (this) {
            put(url, new SoftReference<Bitmap>(bitmap));
        }
        return true;
    }
}
