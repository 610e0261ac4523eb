/*
 * Orders history entries by ascending rowId when sortOrder is 1. Any other sortOrder makes every
 * pair compare equal.
 */
package com.meldevo.beam.views;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

public class BeamHistoryEntryComparator implements Comparator {

    private int sortOrder;

    public BeamHistoryEntryComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Raw Comparator: arguments that are not HistoryEntry throw ClassCastException here.
        return compareEntries((HistoryEntry) lhs, (HistoryEntry) rhs);
    }

    public int compareEntries(HistoryEntry me1, HistoryEntry me2) {
        // Returning 0 for every pair leaves a stable sort such as Collections.sort in its input
        // order.
        if (this.sortOrder != 1) {
            return 0;
        }
        long a = me1.rowId;
        long b = me2.rowId;
        // Explicit comparisons rather than subtraction; a long difference cast to int could flip
        // its sign.
        if (a == b) {
            return 0;
        }
        if (a < b) {
            return -1;
        }
        if (a > b) {
            return 1;
        }
        return 0;
    }
}
