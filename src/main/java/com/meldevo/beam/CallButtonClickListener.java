/*
 * Handles the call button on one drop-down row. Selecting the contact first puts its number in the
 * keypad input, so the call placed from the keypad straight after dials that number.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.ContactDetails;

class CallButtonClickListener implements View.OnClickListener {
	final LookupContactAdapter	adapter;
	final ContactDetails					contact;

	CallButtonClickListener(LookupContactAdapter adapter,
			ContactDetails contact) {

		this.adapter = adapter;
		this.contact = contact;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		this.adapter.owner.selectContact(this.contact);
		this.adapter.owner.owner.placeCallFromKeypad();

	}

}
