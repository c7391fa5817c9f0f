package com.brivivio.sketcharteffect.sketchphotomaker;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of filtered bitmaps, keyed by image, crop and filter. It holds up to an eighth
 * of the heap, counted in kilobytes, and drops the least recently used bitmaps first.
 */
public class CacheManager {
    private static CacheManager instance;

    /**
     * Capacity is in kilobytes: a 256 MB heap gives 262144 KB / 8 = 32768 KB, about 32 MB of
     * bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Must be in the same unit as the capacity; a bitmap under 1 KB counts as 0.
            return bitmap.getByteCount() / 1024;
        }
    };

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void setBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
