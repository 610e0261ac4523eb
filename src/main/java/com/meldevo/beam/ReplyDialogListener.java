/*
 * Handles the custom-reply text dialog. The positive button with input sends the typed text to the
 * caller and declines the call; every other button, and cancel, just dismiss the dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.dialog.InputDialogCallback;

import oblafen.OblafenException;

class ReplyDialogListener implements InputDialogCallback {
	final ReplyOptionsListener		owner;

	ReplyDialogListener(final ReplyOptionsListener owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.dialog.InputDialogCallback#onPositiveWithInput(android
	 * .content.DialogInterface, int, java.lang.String)
	 */
	@Override
	public void onPositiveWithInput(final DialogInterface dialog,
			final int which, final String input) {

		try {
			// decline runs only if sending did not throw. A send failure is only printed and
			// leaves the call undeclined.
			this.owner.owner.sendMessageRcs(
					this.owner.owner.getFormatedSenderUri(), input);
			this.owner.owner.decline();
		} catch (final OblafenException e) {
			e.printStackTrace();
		}

		// The dialog is dismissed after the send attempt whether it succeeded or failed.
		dialog.dismiss();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.dialog.InputDialogCallback#onPositive(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onPositive(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.dialog.InputDialogCallback#onNeutral(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onNeutral(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.dialog.InputDialogCallback#onCancel(android.content
	 * .DialogInterface)
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		dialog.dismiss();
	}

}
