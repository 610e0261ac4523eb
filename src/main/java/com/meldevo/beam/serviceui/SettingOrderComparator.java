/*
 * Orders setting items by fixed priorities so that the username, password and auth user rows come
 * first. compare casts both arguments to SettingItem and delegates to compareItems.
 */
package com.meldevo.beam.serviceui;

import java.util.Comparator;

/** sorts the configuration items before they are displayed */
class SettingOrderComparator implements Comparator {

	/** {@inheritDoc} */
	@Override
	public int compare(Object setting1, Object setting2) {
		return compareItems((SettingItem) setting1, (SettingItem) setting2);
	}

	/**
	 * Compares two setting items, the username, password and auth user are placed first.
	 * 
	 * @param setting1
	 *            the first item
	 * @param setting2
	 *            the second item
	 * @return < 0 if setting 1 goes before setting2, > 0 is setting2 goes first
	 * @see Comparable#compareTo(Object)
	 */
	public int compareItems(SettingItem setting1, SettingItem setting2) {
		// Username against any other key gives -99 - 0 = -99, so the username goes first; keys
		// with equal priority compare as 0.
		return priorityOf(setting1) - priorityOf(setting2);
	}

	private int priorityOf(SettingItem item) {

		if (item.key.equals("IMS_USERNAME")) return -99;
		if (item.key.equals("IMS_PASSWORD")) return -98;
		if (item.key.equals("IMS_AUTH_USER")) return -97;
		return 0;
	}
	

}
