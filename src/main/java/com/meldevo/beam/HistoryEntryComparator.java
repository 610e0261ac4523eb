/*
 * Orders history entries by ascending timestamp; the raw compare casts both arguments, so anything
 * other than a HistoryEntry throws ClassCastException.
 */
package com.meldevo.beam;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

final class HistoryEntryComparator implements Comparator
{
	/**
	 * {@inheritDoc}
	 */
	public int compare(Object obj1, Object obj2)
	{
		return compareByTime((HistoryEntry)obj1, (HistoryEntry)obj2);
	}
	
	public int compareByTime(HistoryEntry object1, HistoryEntry object2)
	{
		long time1 = object1.timestamp;
		long time2 = object2.timestamp;
		
		// Compares instead of subtracting, so large timestamps cannot overflow an int result; 100
		// against 200 gives -1.
		return (time1 == time2) ? 0 : ((time1 < time2) ? -1 : ((time1 > time2) ? 1 : 0));
	}
}
