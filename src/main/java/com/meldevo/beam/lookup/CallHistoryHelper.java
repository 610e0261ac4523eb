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

	/**
	 * A call history row from a synced call item: media "video" gives a video call, otherwise a
	 * voice call; type "outgoing" marks it outgoing and "missed" sets EXTRA_MISSED. The duration
	 * in seconds goes to content2, where the call list reads it.
	 */
	public static HistoryEntry createHistoryEntry(String callId, String localUser, String remoteUri, String type,
			String media, long duration, long startCallTimestamp) {
		HistoryEntry entry = new HistoryEntry();
		entry.callId = callId;
		entry.localIdentifier = localUser;
		entry.remoteUri = remoteUri;
		entry.type = "video".equalsIgnoreCase(media) ? HistoryEntry.TYPE_3 : HistoryEntry.TYPE_2;
		entry.outgoing = "outgoing".equalsIgnoreCase(type);
		if ("missed".equalsIgnoreCase(type)) {
			entry.extraFlags |= HistoryEntry.EXTRA_MISSED;
		}
		entry.content2 = String.valueOf(duration);
		entry.timestamp = startCallTimestamp;
		return entry;
	}
}
