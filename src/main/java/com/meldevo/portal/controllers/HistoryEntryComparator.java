/*
 * Orders history entries newest first by timestamp when built with sort order 1. With any other
 * sort order every pair compares equal, so a stable sort keeps the input order.
 */
package com.meldevo.portal.controllers;

import java.io.Serializable;
import java.util.Comparator;

import oblafen.history.HistoryEntry;

public class HistoryEntryComparator implements Serializable, Comparator<HistoryEntry> {

	@Override
	public int compare(HistoryEntry entry1, HistoryEntry entry2) {

		return compareByTime(entry1, entry2);
	}

	private final int sortOrder;

	public HistoryEntryComparator(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int compareByTime(HistoryEntry e1, HistoryEntry e2) {

		if (sortOrder == 1) {
			long t1 = e1.timestamp;
			long t2 = e2.timestamp;
			if (t1 == t2) return 0;
			if (t1 < t2) return +1;
			if (t1 > t2) return -1;
		}
		return 0;
	}
}
