/*
 * Sorts a mixed list of chat history list items, group chat entries and plain history entries,
 * newest first. Each side is reduced to a long timestamp and the two are then compared in reverse.
 * Group chats parse that timestamp from their extra2 string, and other entries read their
 * timestamp field.
 */
package com.meldevo.beam;

import java.util.Comparator;

import com.meldevo.beam.models.ChatHistoryListItem;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * Orders chat entries by timestamp, newest first.
 */
class ChatTimestampComparator implements Comparator<Object>
{
	final ContactPickerFragment fragment;
	ChatTimestampComparator(ContactPickerFragment fragment)
	{
		this.fragment = fragment;
	}
	/**
	 * The same three-way type check runs on each argument, so a list may freely mix the three
	 * entry types.
	 */
	public int compare(Object a, Object b)
	{
		long timestamp1;
		long	timestamp2;
		if(a instanceof ChatHistoryListItem)
		{
			ChatHistoryListItem item = (ChatHistoryListItem)a;
			if(item.isGroupChat)
			{
				// Long.valueOf throws NumberFormatException if extra2 is null or not a decimal
				// number, and that exception escapes the sort.
				timestamp1 = Long.valueOf(item.groupChatEntry.extra2);
			}
			else
			{
				timestamp1 = item.chatEntry.timestamp;
			}
		}
		else if(a instanceof GroupChatEntry)
		{
			timestamp1 = Long.valueOf(((GroupChatEntry)a).extra2);
		}
		else
		{
			// Any object that is neither of the two types above is cast to HistoryEntry, so an
			// unrelated type throws ClassCastException.
			timestamp1 = ((HistoryEntry)a).timestamp;	
		}
		if(b instanceof ChatHistoryListItem)
		{
			ChatHistoryListItem item = (ChatHistoryListItem)b;
			if(item.isGroupChat)
			{
				timestamp2 = Long.valueOf(item.groupChatEntry.extra2);
			}
			else
			{
				timestamp2 = item.chatEntry.timestamp;
			}
		}
		else if(b instanceof GroupChatEntry)
		{
			timestamp2 = Long.valueOf(((GroupChatEntry)b).extra2);
		}
		else
		{
			timestamp2 = ((HistoryEntry)b).timestamp;	
		}
		
		if(timestamp1 == timestamp2)
		{
			return 0;
		}
		// The result is inverted so that larger timestamps sort first. For example, a=100 and
		// b=200 returns 1, which places b ahead of a.
		if(timestamp1 < timestamp2)
		{
			return 1;
		}
		if(timestamp1 > timestamp2)
		{
			return -1;
		}
		return 0;
	}
}
