/*
 * Orders social network messages newest first: the larger timestamp sorts earlier and equal
 * timestamps compare as 0.
 */
package com.meldevo.oblafen.snas;

import java.util.Comparator;

import oblafen.snas.SnasMessage;

class SnMessageComparator implements Comparator<SnasMessage> {

	SnMessageComparator(SnasServiceImpl service) {
		this.service = service;
	}

	final SnasServiceImpl service;

	@Override
	public int compare(SnasMessage snm1, SnasMessage snm2) {
		if (snm1.timestamp == snm2.timestamp) {
			return 0;
		}
		return (snm1.timestamp > snm2.timestamp) ? -1: 1;
		
	}

}
