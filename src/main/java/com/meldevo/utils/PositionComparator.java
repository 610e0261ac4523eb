package com.meldevo.utils;

import java.util.Comparator;

/**
 * A comparator to be used when sorting the list of items based on position
 * 
 * 
 */
final class PositionComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
        return compareByPosition((TextItem) obj1, (TextItem) obj2);
    }

    /**
     * It is used to compare two items based on their position
     */
    public int compareByPosition(TextItem o1, TextItem o2) {
        return o1.position - o2.position;
    }
}
