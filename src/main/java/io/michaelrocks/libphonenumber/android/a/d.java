package io.michaelrocks.libphonenumber.android.a;

import java.util.LinkedHashMap;

// Size-limited cache that evicts the least recently accessed entries
class d<K, V>
{
    private LinkedHashMap<K, V> a;
    int b = 0;

    public d(final int maxSize)
    {
        this.b = maxSize;
        // Sized so maxSize entries stay under the 0.75 load factor, e.g. 100 gives 134. Access
        // order drives eviction.
        this.a = new e(this, maxSize * 4 / 3 + 1, 0.75F, true);
    }

    /**
     * Synchronized even for reads, because a get on an access-ordered map reorders it.
     */
    public synchronized V a(K key)
    {
        return a.get(key);
    }

    public synchronized void a(K key, V value)
    {
        a.put(key, value);
    }
}
