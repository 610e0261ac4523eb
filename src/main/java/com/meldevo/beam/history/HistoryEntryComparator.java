package com.meldevo.beam.history;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

/**
 * Uses the raw Comparator type, so both arguments must be HistoryEntry instances or compare throws
 * ClassCastException.
 */
class HistoryEntryComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        HistoryEntry h1 = (HistoryEntry) obj1;
        HistoryEntry h2 = (HistoryEntry) obj2;
        return compareByRank(h1, h2);
    }

    /**
     * Orders history entries by timestamp, most recent first.
     *
     * @return -1 if h1 is more recent than h2,
     * 1 if h1 is older than h2,
     * 0 if both have the same timestamp
     */
    public int compareByRank(HistoryEntry h1, HistoryEntry h2) {
        // Sorts newest first: timestamps 200 and 100 give -1, so the entry at 200 comes before the
        // one at 100.
        if (h1.timestamp == h2.timestamp)
            return 0;
        else if (h1.timestamp > h2.timestamp)
            return -1;
        else
            return 1;
    }

}
