/*
 * Keeps sketch controllers by session id up to maxSize entries, dropping the least recently used,
 * and stops every controller that leaves the cache.
 */
package com.meldevo.oblafen.session;

import android.support.v4.util.LruCache;

class SketchServiceControllerCache extends LruCache<String, SketchServiceController> {

    final SketchServiceImpl serviceImpl;

    public SketchServiceControllerCache(SketchServiceImpl serviceImpl,
                                        int maxSize) {
        super(maxSize);
        this.serviceImpl = serviceImpl;
    }
    @Override
    protected void entryRemoved(boolean evicted, String key, SketchServiceController oldValue,
                                SketchServiceController newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // LruCache calls this for evictions, explicit removes and replacements by put, so each
        // controller leaving the cache has its thread and layer stopped.
        oldValue.stop();
    }
}
