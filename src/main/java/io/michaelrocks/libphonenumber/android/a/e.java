package io.michaelrocks.libphonenumber.android.a;

import java.util.LinkedHashMap;
import java.util.Map;

class e extends LinkedHashMap {

    final d a;

    e(d owner, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.a = owner;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry entry) {
        // Evicts the least recently accessed entry once size exceeds the owner's b, so b must be
        // set before any put.
        return size() > this.a.b;
    }
}
