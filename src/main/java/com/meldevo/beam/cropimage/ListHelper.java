package com.meldevo.beam.cropimage;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Lists of weak references to listeners.
 */
public final class ListHelper {
    private ListHelper() {
    }

    /** Adds a weak reference to item unless the list already holds one; true if it was added. */
    public static <T> boolean addReference(List<WeakReference<T>> list, T item) {
        for (WeakReference<T> ref : list) {
            if (ref.get() == item) {
                return false;
            }
        }
        return list.add(new WeakReference<T>(item));
    }

    /** Removes the references to item and the cleared ones; true if the list changed. */
    public static <T> boolean removeReference(List<WeakReference<T>> list, T item) {
        boolean changed = false;
        for (Iterator<WeakReference<T>> it = list.iterator(); it.hasNext();) {
            T held = it.next().get();
            if (held == null || held == item) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }
}
