/*
 * Orders NameCount items longest name first, with a null name counting as 0; e.g. lengths 5 and 3
 * give -2.
 */
package com.meldevo.portal.controllers;

import java.util.Comparator;

public class NameLengthComparator implements Comparator<NameCount>{
	@Override
	public int compare(NameCount e1, NameCount e2) { return compareByNameLength(e1, e2); }
	public int compareByNameLength(NameCount e1, NameCount e2) {
		int n1 = (e1.name == null) ? 0 : e1.name.length();
		int n2 = (e2.name == null) ? 0 : e2.name.length();
		return n2 - n1;
	}
}
