/*
 * Handles the quick-reply menu for an incoming call. Picking a predefined message sends it to the
 * caller and declines the call; the skip item, or any id beyond the list, opens a text dialog for
 * a custom reply.
 */
package com.meldevo.beam;

import android.view.MenuItem;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.dialog.InputDialogCallback;
import com.meldevo.beam.dialog.MenuCallback;
import com.technologyservices.cme.R;

import java.util.List;

import oblafen.OblafenException;

/**
 * Callback for reply (quick message) options menu
 */
class ReplyOptionsListener implements MenuCallback {

	final IncomingVoiceCallFragment	owner;
	/**
	 * Message texts indexed by menu item id. Entries are cast to String when sent.
	 */
	final List						options;
	final int						skipId;

	ReplyOptionsListener(final IncomingVoiceCallFragment owner,
			final List options, final int skipId) {

		this.owner = owner;
		this.options = options;
		this.skipId = skipId;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.dialog.MenuCallback#onMenuItemSelected(android.view.MenuItem
	 * )
	 */
	@Override
	public void onMenuItemSelected(final MenuItem item) {

		// Ids map to options by index. Example with 4 options and skipId 3: id 1 sends options[1];
		// id 3, or any id of 4 or more, opens the custom dialog; id -1 does nothing at all.
		final int itemId = item.getItemId();

		// Send predefined message
		if ((itemId < this.options.size()) && (itemId != this.skipId)
				&& (itemId != -1)) {

			try {
				this.owner.sendMessageRcs(this.owner.getFormatedSenderUri(),
						(String) this.options.get(itemId));
				this.owner.decline();
			} catch (final OblafenException e) {
				e.printStackTrace();
			}

		} else {
			// User selected custom reply
			if (itemId != -1) {

				final InputDialogCallback replyListener = new ReplyDialogListener(
						this);

				// The dialog's send button reaches ReplyDialogListener, which sends the typed text
				// and declines the call.
				DialogHelper.createInputDialog(this.owner.getActivity(), 0,
						this.owner
								.getString(R.string.incoming_voice_call_reply_msg0),
						"",
						this.owner
								.getString(R.string.incoming_voice_call_reply_msg_hint),
						this.owner.getString(R.string.dialog_send),
						this.owner.getString(R.string.dialog_cancel), null,
						replyListener, true).show();

			}
		}

	}

}
