/*
 * Buddy for a URI with no known contact; when the base class gives no display name, it passes the
 * URI and unknownContactName to PhoneFormatter instead.
 */
package com.meldevo.oblafen.buddylist;

import com.meldevo.utils.PhoneFormatter;

import oblafen.buddylist.Buddy;

public class UnknownBuddy extends Buddy {

	public UnknownBuddy(String uri) 
	{
		super(uri);
		// Sets uri again after super(uri), so the field holds this value whatever the base
		// constructor does with it.
		this.uri = uri;
	}
	
	@Override
	public String getDisplayName() 
	{
		String displayName = super.getDisplayName();
		if (displayName == null)
			displayName = PhoneFormatter.formatDisplayNumber(getUri(), unknownContactName);
		return displayName;
	}

	
}
