/*
 * LruCache whose size unit is the kilobyte, matching the KB limit that BitmapCache passes to the
 * constructor.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {

    final BitmapCache owner;

    BitmapLruCache(BitmapCache bitmapCache, int kiloBytes) {
        super(kiloBytes);
        this.owner = bitmapCache;
    }

    @Override
    protected int sizeOf(Object k, Object v) {
        return sizeInKb((String) k, (Bitmap) v);
    }

    protected int sizeInKb(String key, Bitmap image) {
        // Integer division rounds down, so a 1000-byte bitmap counts as 0 KB.
        return image.getByteCount() / 1024;
    }
}
