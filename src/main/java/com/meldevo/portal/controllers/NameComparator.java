/*
 * Orders contact entries by name with a locale collator at secondary strength, so case is ignored.
 * It compares either the full contact name or only its last space-separated word, depending on the
 * sort-by-last-name setting read once at construction.
 */
package com.meldevo.portal.controllers;

import com.meldevo.ContactEntry;
import com.meldevo.beam.ChatSettingsHelper;

import java.text.Collator;
import java.util.Comparator;

public class NameComparator implements Comparator<ContactEntry>{

	private boolean useLastWordSort = ActivityTracker.getCurrentActivity() != null ? ChatSettingsHelper.isSortByLastName(ActivityTracker.getCurrentActivity()) : false;

	@Override
	public int compare(ContactEntry contactEntry1, ContactEntry contactEntry2) {

		return compareNames(contactEntry1, contactEntry2);
	}

	private final Collator collator;

	public NameComparator() {
		collator = Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);
	}

	public int compareNames(ContactEntry entry1, ContactEntry entry2) {

		if (useLastWordSort) {
			// E.g. "Maria de Souza" yields "Souza"; a single-word name is used whole.
			String[] splitTitle1 = entry1.getContactName().split(" ");
			String lastWord1 = splitTitle1[splitTitle1.length - 1];
			String[] splitTitle2 = entry2.getContactName().split(" ");
			String lastWord2 = splitTitle2[splitTitle2.length - 1];
			return collator.compare(lastWord1, lastWord2);
		}
		else {
			return collator.compare(entry1.getContactName(), entry2.getContactName());
		}
	}
}
