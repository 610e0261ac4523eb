package com.meldevo.beam.lookup;

import com.meldevo.portal.controllers.Contact;

import java.util.HashMap;

import oblafen.history.HistoryEntry;

public class CallHistoryHelper {

	private static final HashMap<String, Contact> cache = new HashMap<String, Contact>();

	/**
	 * True only for TYPE_2 or TYPE_3 entries; he must not be null.
	 */
	public static boolean isSpecialType(HistoryEntry he) {
		return he.type == HistoryEntry.TYPE_2 || he.type == HistoryEntry.TYPE_3;
	}
}
