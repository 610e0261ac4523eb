/*
 * On confirmation, unblocks the contact on the contact card, then starts the chosen file transfer
 * item for the stored URI.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter.FileTransferItem;

import oblafen.Uri;

class ConfirmTransferClickListener implements DialogInterface.OnClickListener
{
	final ContactCardFragment	fragment;
	final FileTransferItem		item;
	final Uri					uri;

	ConfirmTransferClickListener(ContactCardFragment fragment,
								FileTransferItem item,
								Uri uri)
	{
		this.fragment = fragment;
		this.item = item;
		this.uri = uri;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// The unblock runs before the transfer is started, so the transfer goes to an unblocked
		// contact.
		this.fragment.unblockContact();
		this.fragment.onFileTransferSelected(this.item, this.uri);
	}
}
