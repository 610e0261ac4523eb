/*
 * Handles a dialog button for a contact: it unblocks the contact in the fragment, then reports the
 * action for that contact with false.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class UserInfoDeleteListener implements DialogInterface.OnClickListener{
	final CapabilityHolder contact;
	final UserInfoFragment fragment;
	
	UserInfoDeleteListener(UserInfoFragment fragment,CapabilityHolder contact){
		this.fragment = fragment;
		this.contact = contact;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		fragment.unblockContact();
		fragment.onActionSelected(contact,false);
	}
}
