/*
 * Deletes one history entry after the user confirms. It cancels the dialog, removes the
 * message-store conversation only when the config handler flag is set, passes deleteRemote on to
 * deleteHistory, then reloads the list.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.models.ChatHistoryListItem;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen		fragment;
	final ChatHistoryListItem	entry;
	final boolean				deleteRemote;

	ConfirmDeleteClickListener(ChatHistoryScreen fragment,
								ChatHistoryListItem entry,
								boolean deleteRemote)
	{
		this.fragment = fragment;
		this.entry = entry;
		this.deleteRemote = deleteRemote;
	}


	@Override
	public void onClick(DialogInterface dlg, int id)
	{
		dlg.cancel();
		if (BeamApp.getOblafenConfig().handler)
		{
			this.fragment.deleteMessageStoreConversation(this.entry);
		}
		this.fragment.deleteHistory(this.entry, deleteRemote);
		this.fragment.reloadHistory();
	}
}
