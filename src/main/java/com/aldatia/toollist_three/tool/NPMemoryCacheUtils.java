package com.aldatia.toollist_three.tool;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Pictures already loaded, by url, up to an eighth of the app's memory. */
public class NPMemoryCacheUtils {

    private final LruCache<String, Bitmap> mMemoryCache;

    public NPMemoryCacheUtils() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromMemory(String url) {
        return mMemoryCache.get(url);
    }

    public void setBitmapToMemory(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }
}
