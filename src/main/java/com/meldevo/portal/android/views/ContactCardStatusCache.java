/*
 * Remembers a boolean flag per remote URI, with setOnline storing online state; a URI that was
 * never set reads as false.
 */
package com.meldevo.portal.android.views;

import java.util.HashMap;

public class ContactCardStatusCache {

	/** a cached status flag per contact card, keyed by remote URI. */
	private final HashMap<String, Boolean> statuses = new HashMap<String, Boolean>();

	public boolean getStatus(String remoteUri) {
		// A missing key stays false, so a null Boolean is never unboxed.
		boolean selected = false;
		if (statuses.get(remoteUri) != null)
			selected = statuses.get(remoteUri);
		return selected;
	}

	public void setStatus(String remoteUri, boolean status) {
		statuses.put(remoteUri, status);
	}

	public synchronized void clear() {
		statuses.clear();
	}

	public void setOnline(String remoteUri, boolean isOnline) {
		setStatus(remoteUri, isOnline);
	}
}
