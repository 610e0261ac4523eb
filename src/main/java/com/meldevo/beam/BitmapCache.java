/*
 * Bitmap cache keyed by string and bounded by memory: its limit is one eighth of the VM's maximum
 * heap, counted in kilobytes, and BitmapLruCache measures each entry in the same unit.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class BitmapCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // maxMemory is in bytes, so a 256 MB heap gives 262144 KB and a cache limit of 32768 KB.
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new BitmapLruCache(this, memClass / 8);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // Null arguments and keys already cached are ignored, so the first bitmap stored under a
        // key stays until it is evicted.
        if ((key != null) && (bitmap != null) && (getBitmap(key) == null)) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        if (!TextUtils.isEmpty(key)) {
            return cache.get(key);
        }
        return null;
    }
}
