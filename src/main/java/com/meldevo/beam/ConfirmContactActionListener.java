package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.ContactEntry;

/**
 * Confirming the dialog replaces the whole selection with this one contact and then finishes
 * picking.
 */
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
		// The selection and its chips are cleared first, so only the confirmed contact remains.
		this.fragment.selectedEntries.clear();
		this.fragment.toList.removeAllViews();

		// The contact is added and the To label updated only when this check passes; onDoneClick
		// runs either way.
		if (ContactPickerFragment.access$2500(this.fragment,
				this.contact.address.getValue(), this.contact)) {
			ContactPickerFragment.access$2400(this.fragment,
					this.contact.name,
					this.contact.address.getValue(),
					ContactPickerFragment.access$1800(this.fragment,
							this.contact, this.position));

			this.fragment.updateToLabel();
		}

		this.fragment.onDoneClick();
	}
}
