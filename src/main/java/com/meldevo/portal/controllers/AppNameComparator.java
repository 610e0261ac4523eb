/*
 * Orders app maps alphabetically by their "simpleName" entry using case-sensitive
 * String.compareTo; ShareHelper sorts its chooser app list with it.
 */
package com.meldevo.portal.controllers;

import java.util.Comparator;
import java.util.HashMap;

final class AppNameComparator implements Comparator<HashMap<String, String>> {

	@Override
	public int compare(HashMap<String, String> map1, HashMap<String, String> map2) {

		return compareSimpleNames(map1, map2);
	}

	public int compareSimpleNames(HashMap<String, String> map1, HashMap<String, String> map2) {

		return (map1.get("simpleName")).compareTo(map2.get("simpleName"));
	}
}
