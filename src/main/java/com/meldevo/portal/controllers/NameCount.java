/*
 * Pairs a name with an integer count; NameLengthComparator orders these.
 */
package com.meldevo.portal.controllers;

public class NameCount {
	
	public String name;
	public int count;

	public NameCount(String name, int count) {
		this.name = name;
		this.count = count;
	}
}
