package com.meldevo.portal.controllers;

import java.util.ArrayList;

/**
 * Represents a group of contacts.
 */
public class ContactGroup {

	public String title = null;
	/**
	 * Position -1 means no position has been assigned yet.
	 */
	public int id;

	public ArrayList<Contact> contacts = null;

	// group position
	public int position = -1;

	/**
	 * The name part of a sender such as "\"Alice\" <sip:alice@host>": quotes and the uri in angle
	 * brackets are dropped. Null when no name is left.
	 */
	public static String parseDisplayName(String remoteName) {
		if (remoteName == null) {
			return null;
		}
		String name = remoteName;
		int uriStart = name.indexOf('<');
		if (uriStart > -1) {
			name = name.substring(0, uriStart);
		}
		name = name.replace("\"", "").trim();
		return name.length() == 0 ? null : name;
	}
}
