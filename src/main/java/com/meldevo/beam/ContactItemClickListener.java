package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.portal.controllers.ContactDetails;

// On click listener for the drop down list.
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Picking a row fills the keypad with that contact's number without placing a call.
	 */
	final PhoneLookupHelper	owner;

	ContactItemClickListener(PhoneLookupHelper owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		final ContactDetails contact = this.owner.adapter
				.getItem(position);

		this.owner.selectContact(contact);

	}
}
