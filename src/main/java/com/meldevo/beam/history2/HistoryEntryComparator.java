/*
 * Orders history entries by ascending timestamp for ChatLoader's sort; entries at 5 and 9 compare
 * as -1, placing 5 first, and equal times compare as 0.
 */
package com.meldevo.beam.history2;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

class HistoryEntryComparator implements Comparator {
	final ChatLoader chatLoader;
	

	HistoryEntryComparator(ChatLoader chatLoader) {
		super();
		this.chatLoader = chatLoader;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByTime((HistoryEntry)o1, (HistoryEntry)o2);
	}

	public int compareByTime(HistoryEntry f1, HistoryEntry f2)
	{

		 // Explicit comparisons avoid the overflow that subtracting two long timestamps and
		 // casting to int could cause.
		 if (f1.timestamp == f2.timestamp){	        	   
			 return 0;
		 } else if (f1.timestamp < f2.timestamp){
			 return -1;
		 }else {
			 return 1;
		 }	       

	}



}
