/*
 * Click handler for a chat history row that records the adapter's activity and opens the chat for
 * the row's remote URI.
 */
package com.meldevo.beam.adapter;

import android.view.View;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.models.ConversationItem;
import com.meldevo.portal.controllers.ActivityTracker;

import oblafen.Uri;

class ChatRowClickListener implements View.OnClickListener
{
	final ChatHistoryAdapterDelegate adapter;
	final ConversationItem item;
	ChatRowClickListener(ChatHistoryAdapterDelegate adapter, ConversationItem item)
	{
		this.adapter = adapter;
		this.item = item;
	}
	@Override
	public void onClick(View v)
	{
		ActivityTracker.trackActivity(adapter.getActivity());
		// The URI comes from the item captured when the row was bound, not from the clicked view.
		ChatActivity.showChat(adapter.getActivity(), new Uri(item.chatEntry.remoteUri));
	}
}
