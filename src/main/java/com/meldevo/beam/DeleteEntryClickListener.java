/*
 * Deletes a group chat conversation after the user confirms. It cancels the dialog, removes the
 * message-store conversation and deletes all local history for the group chat's session id. It
 * then refreshes the tab indicators, removes the entry from the list adapter and notifies the
 * adapter, then reloads history.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.PinnedHeaderListView.PinnedHeaderListView;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.models.ChatHistoryListItem;

import oblafen.history.HistoryHandler;

class DeleteEntryClickListener implements DialogInterface.OnClickListener
{
	final ChatHistoryScreen		fragment;
	final ChatHistoryListItem	entry;

	DeleteEntryClickListener(ChatHistoryScreen fragment, ChatHistoryListItem entry)
	{
		this.fragment = fragment;
		this.entry = entry;
	}


	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();

		this.fragment.deleteMessageStoreConversation(this.entry);
		// Reads groupChatEntry.sessionId, so the entry must carry a groupChatEntry.
		HistoryHandler.deleteAllConversationHistory(this.fragment.getActivity().getContentResolver(),
													this.entry.groupChatEntry.sessionId);
		
		PinnedHeaderListView.PinnedHeaderAdapter<ChatHistoryListItem> adapter = this.fragment.getHistoryAdapter();
		this.fragment.historyCallback.refreshTabIndicators();
		// The store copy is removed only when the oblafen config handler flag is on.
		if (BeamApp.getOblafenConfig().handler)
		{
			this.fragment.deleteMessageStoreConversation(this.entry);
		}
		// Removing the entry and notifying the adapter updates the visible list straight away,
		// before reloadHistory rebuilds it.
		adapter.remove(this.entry);
		adapter.notifyDataSetChanged();

		this.fragment.reloadHistory();
	}
}
