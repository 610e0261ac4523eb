package com.meldevo.beam;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.beam.PinnedHeaderListView.PinnedHeaderListView;
import com.meldevo.beam.adapter.ConversationRowAdapter;
import com.meldevo.beam.models.ChatHistoryListItem;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Rows of the conversations list, grouped in sections under pinned headers (one section per
 * section title of ChatHistoryScreen). A row shows the contact or group name, the last message,
 * its date and the unread count.
 */
class HistoryRowAdapter2 extends PinnedHeaderListView.PinnedHeaderAdapter<ChatHistoryListItem>
{
	final ChatHistoryScreen fragment;
	final Context context;
	private final int resource;
	private final LayoutInflater inflater;
	private final ArrayList<String> sectionNames;
	private final SparseArray<List<ChatHistoryListItem>> sectionItems;

	/** Last message of each group chat, by session id. */
	public HashMap<String, HistoryEntry> historyEntries;

	private final HashMap<String, List<GroupChatParticipantEntry>> groupParticipants;

	/** Who is composing: the composer uris by group session id, the display name by remote uri. */
	private final HashMap<String, String[]> groupComposers = new HashMap<String, String[]>();
	private final HashMap<String, String> chatComposers = new HashMap<String, String>();

	HistoryRowAdapter2(ChatHistoryScreen fragment, Context context, int resource,
			List<ChatHistoryListItem> items, ArrayList<String> sectionNames,
			SparseArray<List<ChatHistoryListItem>> sectionItems)
	{
		super(context, resource, items);
		this.fragment = fragment;
		this.context = context;
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
		this.sectionNames = sectionNames;
		this.sectionItems = sectionItems;
		this.groupParticipants = HistoryHandler.getGroupParticipantsMap(context.getContentResolver(), null);
	}

	/**
	 * The names of a group chat's participants, joined with ", "; empty when none are stored.
	 */
	public String getParticipantsText(Context context, GroupChatEntry entry)
	{
		List<GroupChatParticipantEntry> list = groupParticipants == null ? null : groupParticipants.get(entry.sessionId);
		StringBuilder buf = new StringBuilder();
		int size = list == null ? 0 : list.size();
		for (int i = 0; i < size; i++)
		{
			GroupChatParticipantEntry participant = list.get(i);
			if (i > 0)
			{
				buf.append(", ");
			}
			buf.append(ConversationRowAdapter.getContact(context, participant.uri, participant.displayName).displayName);
		}
		return buf.toString();
	}

	/**
	 * The names of the given contacts joined with ", ", or the title when there are none.
	 */
	public String getContactNames(String title, List<Uri> uris)
	{
		if (uris == null || uris.isEmpty())
		{
			return title;
		}
		StringBuilder buf = new StringBuilder();
		for (Uri uri : uris)
		{
			if (buf.length() > 0)
			{
				buf.append(", ");
			}
			buf.append(ConversationRowAdapter.getContact(context, uri.getUri(), uri.displayName).displayName);
		}
		return buf.toString();
	}

	public void updateComposingGroupChat(String sessionId, String[] composers)
	{
		if (composers == null || composers.length == 0)
		{
			groupComposers.remove(sessionId);
		}
		else
		{
			groupComposers.put(sessionId, composers);
		}
		notifyDataSetChanged();
	}

	public void updateComposingChat(String remoteUri, String displayName, boolean isComposing)
	{
		if (isComposing)
		{
			chatComposers.put(Uri.stripSipPrefix(remoteUri), TextUtils.isEmpty(displayName) ? remoteUri : displayName);
		}
		else
		{
			chatComposers.remove(Uri.stripSipPrefix(remoteUri));
		}
		notifyDataSetChanged();
	}

	/** "Anna, Ben is composing" for the row, or null when nobody composes there. */
	private String getComposingText(ChatHistoryListItem item)
	{
		String names = null;
		if (item.isGroupChat)
		{
			String[] composers = groupComposers.get(item.groupChatEntry.sessionId);
			if (composers != null)
			{
				StringBuilder buf = new StringBuilder();
				for (String uri : composers)
				{
					if (buf.length() > 0)
					{
						buf.append(", ");
					}
					buf.append(ConversationRowAdapter.getContact(context, uri, null).displayName);
				}
				names = buf.toString();
			}
		}
		else if (item.chatEntry.remoteUri != null)
		{
			names = chatComposers.get(Uri.stripSipPrefix(item.chatEntry.remoteUri));
		}
		return names == null ? null : names + " " + context.getString(R.string.chat_is_composing);
	}

	@Override
	public int getSectionCount()
	{
		return sectionNames == null ? 0 : sectionNames.size();
	}

	@Override
	public int getCountForSection(int section)
	{
		List<ChatHistoryListItem> list = sectionItems.get(section);
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getSection(int section)
	{
		return sectionNames.get(section);
	}

	@Override
	public Object getSubItem(int section, int position)
	{
		List<ChatHistoryListItem> list = sectionItems.get(section);
		return list == null || position < 0 || position >= list.size() ? null : list.get(position);
	}

	@Override
	public long getSubItemId(int section, int position)
	{
		return 0;
	}

	@Override
	public View getHeaderView(int section, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.contacts_row_header, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(sectionNames.get(section));
		return convertView;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent)
	{
		HistoryRowHolder2 holder;
		if (convertView == null || !(convertView.getTag() instanceof HistoryRowHolder2))
		{
			convertView = inflater.inflate(resource, parent, false);
			holder = new HistoryRowHolder2(context, convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HistoryRowHolder2) convertView.getTag();
		}

		ChatHistoryListItem item = (ChatHistoryListItem) getSubItem(section, position);
		if (item == null)
		{
			return convertView;
		}
		item.loadData(context, fragment);

		try
		{
			Contact contact;
			if (item.isGroupChat)
			{
				GroupChatEntry entry = item.groupChatEntry;
				String name = !TextUtils.isEmpty(entry.subject) ? entry.subject : getParticipantsText(context, entry);
				if (TextUtils.isEmpty(name))
				{
					name = context.getString(R.string.chat_history_row_name_group_chat);
				}
				holder.name.setText(name);
				HistoryEntry last = historyEntries == null ? null : historyEntries.get(entry.sessionId);
				holder.message.setText(last == null ? "" : ChatHistoryScreen.getPreviewText(context, last));
				holder.date.setText(last == null ? "" : UiCommons.getHistoryEntryDayOrDate(context, last));
				contact = new Contact();
				contact.displayName = name;
			}
			else
			{
				contact = item.contact;
				holder.name.setText(contact != null ? contact.displayName : item.chatEntry.remoteUri);
				holder.message.setText(item.content != null && item.chatEntry.type == HistoryEntry.TYPE_0 ? item.content : ChatHistoryScreen.getPreviewText(context, item.chatEntry));
				holder.date.setText(item.dateText);
			}

			String composing = getComposingText(item);
			if (holder.composing != null)
			{
				holder.composing.setVisibility(composing == null ? View.GONE : View.VISIBLE);
				holder.composing.setText(composing);
			}

			if (item.unreadMsgCountText == null)
			{
				holder.unreadBadge.setVisibility(View.GONE);
			}
			else
			{
				holder.unreadBadge.setVisibility(View.VISIBLE);
				holder.unreadBadge.setText(item.unreadMsgCountText);
			}

			if (holder.avatar != null && contact != null)
			{
				holder.avatar.setImageBitmap(UiCommons.getContactAvatarWithInit(contact, false));
			}
		}
		catch (Exception e)
		{
			Log.logError(e, "HistoryRowAdapter2: getItemView");
		}
		return convertView;
	}
}
