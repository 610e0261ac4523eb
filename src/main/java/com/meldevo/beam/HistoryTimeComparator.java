/*
 * Orders history items newest first. Each argument may be a ChatHistoryListItem, a GroupChatEntry
 * or a HistoryEntry; group chats are timed by extra2 and single chats by timestamp.
 */
package com.meldevo.beam;

import java.util.Comparator;

import com.meldevo.beam.models.ChatHistoryListItem;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

class HistoryTimeComparator implements Comparator<Object>
{
	final ChatHistoryScreen	fragment;

	HistoryTimeComparator(ChatHistoryScreen fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		Long one = null;
		Long two = null;
		if (o1 instanceof ChatHistoryListItem)
		{
			ChatHistoryListItem item1 = (ChatHistoryListItem)o1;
			if (item1.isGroupChat)
				one = Long.valueOf(item1.groupChatEntry.extra2);
			else
				one = Long.valueOf(item1.chatEntry.timestamp);
		}
		else if (o1 instanceof GroupChatEntry)
		{
			one = Long.valueOf(((GroupChatEntry)o1).extra2);
		}
		else
			one = Long.valueOf(((HistoryEntry)o1).timestamp);

		if (o2 instanceof ChatHistoryListItem)
		{
			ChatHistoryListItem item2 = (ChatHistoryListItem)o2;
			if (item2.isGroupChat)
				two = Long.valueOf(item2.groupChatEntry.extra2);
			else
				two = Long.valueOf(item2.chatEntry.timestamp);
		}
		else if (o2 instanceof GroupChatEntry)
		{
			two = Long.valueOf(((GroupChatEntry)o2).extra2);
		}
		else
			two = Long.valueOf(((HistoryEntry)o2).timestamp);

		// The order is reversed, so the larger time sorts first: one=200 and two=100 gives -1,
		// which puts the first item ahead.
		if (one.longValue() == two.longValue())
			return 0;
		else if (one.longValue() < two.longValue())
			return 1;
		else if (one.longValue() > two.longValue())
			return -1;
		return 0;
	}
}
