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
	public int groupType;

	public ArrayList<Contact> contacts = null;

	// group position
	public int position = -1;
}
