/*
 * Sorts contacts by name in mode 1, or by buddy presence and then name in any other mode, with
 * sortContacts as the entry point. For mode 2 it first attaches each contact's buddy through the
 * contactsToBuddies map, so the comparator can read presence. Contacts without a buddy sort after
 * those with one. Names go through a locale collator, either whole or by last word, depending on
 * the sort-by-last-name setting read when the comparator is built.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.ChatSettingsHelper;
import com.meldevo.utils.Log;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

public class ContactComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact entry1, Contact entry2) {

		return compareContacts(entry1, entry2);
	}

	/**
	 * Buddies are preloaded only for mode 2 while connected, otherwise contact.buddy keeps its
	 * earlier value. Any preload exception is printed and the sort still runs.
	 */
	public static void sortContacts(List<Contact> contacts, final int sortMode, Map<String, String>contactsToBuddies) {
		Log.logToSinks("ContactComparator: sort: start");
		long t1 = System.currentTimeMillis();

		// Preload buddies before sorting
		if (sortMode == 2 && OblafenController.isConnectingOrConnected()) {
			try {
				BuddyList buddyList = OblafenController.getInstance().getBuddyList().getBuddyList();
				for (Contact contact : contacts) {
					// fetch the associated buddy
					String uid = contactsToBuddies.get(contact.uid);
					if (uid != null) {
						contact.buddy = buddyList.getBuddy(uid);
						if (contact.buddy != null) {
							// overwrite display name with contact name
							contact.buddy.setDisplayName(contact.displayName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Log.logToSinks("ContactComparator: sort: preload done, sorting: duration=", System.currentTimeMillis() - t1);
		Collections.sort(contacts, new ContactComparator(sortMode));
		Log.logToSinks("ContactComparator: sort done, duration=", System.currentTimeMillis() - t1);
	}

	//----------------------------------------------------------------------

	private final int sortMode;
	private final Collator collator;
	/**
	 * Read once per comparator, so the setting cannot change in the middle of a sort; false when
	 * there is no current activity.
	 */
	private final boolean useLastWordSort = ActivityTracker.getCurrentActivity() != null ? ChatSettingsHelper.isSortByLastName(ActivityTracker.getCurrentActivity()) : false;

	public ContactComparator (int sortMode) {
		this.sortMode = sortMode;
		collator = Collator.getInstance();
		// At SECONDARY strength accents count but case does not, so "anna" and "Anna" compare
		// equal.
		collator.setStrength(Collator.SECONDARY);
	}

	public int compareContacts(Contact entry1, Contact entry2) {

		if (sortMode == 1) {
			if (useLastWordSort) {
				// Last word after splitting on spaces, e.g. "Ada Lovelace" gives "Lovelace"; a
				// name without a space is compared whole.
				String[] splitTitle1 = entry1.displayName.split(" ");
				String lastWord1 = splitTitle1[splitTitle1.length - 1];
				String[] splitTitle2 = entry2.displayName.split(" ");
				String lastWord2 = splitTitle2[splitTitle2.length - 1];
				return collator.compare(lastWord1, lastWord2);
			}
			else {
				return collator.compare(entry1.displayName, entry2.displayName);
			}
		}
		else {
			Buddy b1 = entry1.buddy;
			Buddy b2 = entry2.buddy;
			
			if (b1 == null && b2 == null) {
				// Both contacts are detached from buddy
				return collator.compare(entry1.displayName, entry2.displayName);
			}
			else if (b1 == null && b2 != null) {
				return 1; // b2 before b1
			}
			else if (b1 != null && b2 == null) {
				return -1; // b1 before b2
			}
			else if (b1.presenceStatus == b2.presenceStatus) {
				// special handling for users based on idle status
				if (b1.presenceStatus == 2) {
					// At equal presence 2, a buddy with idleSince > 0 sorts after one with
					// idleSince < 0; a zero idleSince falls through to the name comparison.
					if (b1.idleSince > 0 && b2.idleSince < 0)
						return +1;
					if (b1.idleSince < 0 && b2.idleSince > 0)
						return -1;
				}
				// sort by name
				if (useLastWordSort) {
					String[] splitTitle1 = entry1.displayName.split(" ");
					String lastWord1 = splitTitle1[splitTitle1.length - 1];
					String[] splitTitle2 = entry2.displayName.split(" ");
					String lastWord2 = splitTitle2[splitTitle2.length - 1];
					return collator.compare(lastWord1, lastWord2);
				}
				else {
					return collator.compare(entry1.displayName, entry2.displayName);
				}
			}
			else {
				// Higher status comes first, e.g. b1 at 3 and b2 at 1 give 1 - 3 = -2, so b1 sorts
				// before b2.
				return b2.presenceStatus - b1.presenceStatus;
			}
		}
	}
}
