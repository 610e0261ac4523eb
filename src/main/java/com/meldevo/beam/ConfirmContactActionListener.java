/*
 * Dialog button handler that replaces the picker's whole selection with one contact and then
 * completes the pick. It empties the selected map and the recipient views and re-adds this
 * contact. onDoneClick runs whether or not that add succeeds.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.ContactEntry;

class ConfirmContactActionListener implements DialogInterface.OnClickListener
{
	final ContactPickerFragment fragment;
	final ContactEntry contact;
	final int position;

	ConfirmContactActionListener(ContactPickerFragment fragment,
			ContactEntry contact, int position) {
		this.fragment = fragment;
		this.contact = contact;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.fragment.selectedEntries.clear();
		this.fragment.toList.removeAllViews();

		// The recipient view and the To label are only updated when putSelectedEntry accepts the
		// contact. The list position is first remapped by resolvePosition.
		if (this.fragment.putSelectedEntry(
				this.contact.uri.getValue(), this.contact)) {
			this.fragment.addRecipient(
					this.contact.contactName,
					this.contact.uri.getValue(),
					this.fragment.resolvePosition(
							this.contact, this.position));

			this.fragment.updateToLabel();
		}

		this.fragment.onDoneClick();
	}
}
