/*
 * Holds one picker row's data: its type label, display name, blocked flag and Uri, plus the
 * fragment that built it.
 */
package com.meldevo.beam;

import oblafen.Uri;

class UriPickerItem {
	public String label;
	public String displayName;
	public boolean blocked;
	public Uri uri;
	final UriPickerFragment owner;
	
	public UriPickerItem(UriPickerFragment owner,String label,String displayName,boolean blocked,Uri uri){
		this.owner = owner;
		this.label = label;
		this.displayName = displayName;
		this.blocked = blocked;
		this.uri = uri;
	}
}
