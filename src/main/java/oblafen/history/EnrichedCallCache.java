/*
 * Bounded least-recently-used map from Long keys to String values.
 */
package oblafen.history;

import android.support.v4.util.LruCache;

class EnrichedCallCache extends LruCache<Long, String> {
    public EnrichedCallCache(int maxSize) {
        super(maxSize);
    }
}
