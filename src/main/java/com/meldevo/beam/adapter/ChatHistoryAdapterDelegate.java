/*
 * Binds chat history rows in a RecyclerView. bindViewHolder first resets the recycled row's views
 * and binds the composing state. When presence is on, it then resolves a presence buddy for the
 * row's contact. Next it fills the name and message text according to the history entry's type.
 * Finally the base adapter's helpers bind avatar, click handlers and style, and the date is set.
 * The layout, and whether a buddy is looked up, both follow the inherited presenceEnabled flag.
 */
package com.meldevo.beam.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.ContactListCache;
import com.meldevo.beam.models.ConversationItem;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListManager;
import oblafen.history.HistoryEntry;

public class ChatHistoryAdapterDelegate extends ConversationRowAdapter
{
	public ChatHistoryAdapterDelegate(Activity activity, String deviceName)
	{
		super(activity, deviceName);
	}
	@Override
	public boolean isSectionHeader(@NonNull List<Object> data, int position)
	{
		// True only for a ConversationItem whose isGroupChat is false; group chat items and any
		// other object give false.
		return (data.get(position) instanceof ConversationItem) && !((ConversationItem)data.get(position)).isGroupChat;
	}
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		// The presence layout is used exactly when presence-based name and buddy binding happen
		// below.
		int layoutId = presenceEnabled ? R.layout.chat_history_row_with_presence : R.layout.chat_history_row;
		View v = inflater.inflate(layoutId, parent, false);
		return new ConversationViewHolder(v);
	}
	@Override
	public void bindViewHolder(@NonNull List<Object> data, int position, @NonNull RecyclerView.ViewHolder holder)
	{
		ConversationViewHolder vh = (ConversationViewHolder)holder;
		ConversationItem convo = (ConversationItem)data.get(position);
		// A fresh listener is built on every bind, so a recycled holder opens the conversation it
		// currently shows, not one it showed earlier.
		vh.contentView.setOnClickListener(new ChatRowClickListener(this, convo));
		long startTime = System.currentTimeMillis();
		HistoryEntry entry = convo.chatEntry;
		Log.logToSinks("GlobalChatConversationAdapterDelegate", " ChatHistoryScreen: msgType=", entry.type, ", sns=", entry.errorCode == 10);
		BeamApp beamApp = BeamApp.getInstance();
		if ((beamApp != null) && beamApp.messageTypeIconsEnabled)
		{
			// errorCode 10 selects the SMS icon and any other value the RCS-e icon; the same test
			// marks a row as "sns" in the log above.
			if (entry.errorCode == 10)
				vh.msgTypeIcon.setImageResource(R.drawable.icon_sms_contacts);
			else
				vh.msgTypeIcon.setImageResource(R.drawable.icon_rcse_contacts);
			vh.msgTypeIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			// Visibility is set in both branches because a recycled holder may still show the icon
			// from an earlier row.
			vh.msgTypeIcon.setVisibility(View.GONE);
		}
		Log.logToSinks("GlobalChatConversationAdapterDelegate", " getChatView: uri=", entry.remoteUri);
		entry.hasExtraFlag(2);
		// Every field is reset before the type branches, so a type that matches no branch ends
		// with empty message text rather than a previous row's content.
		vh.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		vh.messageText.setVisibility(View.VISIBLE);
		vh.messageText.setText("");
		vh.dateText.setVisibility(View.VISIBLE);
		vh.nameText.setVisibility(View.VISIBLE);
		vh.badgeIcon.setVisibility(View.GONE);
		Log.log("GlobalChatConversationAdapterDelegate", " GenericHistoryRowAdapter: getChatView: remoteUri = ", entry.remoteUri, " isContaint =", composers.containsKey(entry.remoteUri));
		bindComposing(vh, entry.remoteUri);
		Buddy buddy = null;
		// buddy stays null unless presence is on, the row has a contact, the client exists and a
		// buddy list manager is available; bindAvatar then gets that null.
		if (presenceEnabled)
		{
			Contact contact = convo.contact;
			// The cache maps the contact's uid to the URI used to pick the buddy out of the buddy
			// list.
			ContactListCache cache = BeamApp.getInstance().getTaskIdHolder();
			if (contact != null)
			{
				if (OblafenController.isClientCreated())
				{
					BuddyListManager buddyListManager = OblafenController.getInstance().getBuddyList();
					if (buddyListManager != null)
					{
						BuddyList bl = buddyListManager.getBuddyList();
						buddy = ContactHelper.resolveBuddy( contact, cache.getUidToUriMap().get(contact.uid), bl);
					}
				}
				// bindName runs for every non-null contact, even when buddy lookup was skipped and
				// buddy is still null.
				bindName(vh, buddy, contact);
			}
		}
		// Types 10 and 9 show the group chat label as the name, replacing whatever bindName set.
		if ((entry.type == HistoryEntry.TYPE_10) || (entry.type == HistoryEntry.TYPE_9))
		{
			vh.nameText.setText(getActivity().getString(R.string.chat_history_row_name_group_chat));
			// With errorCode 10 the raw content is shown; otherwise getRemoteNames is called on
			// the entry before its remoteDisplayName is read and shown on up to two lines.
			if (entry.errorCode == 10)
			{
				vh.messageText.setText(entry.content);
			}
			else
			{
				getRemoteNames(entry);
				vh.messageText.setText(entry.remoteDisplayName);
				vh.messageText.setMaxLines(2);
			}
			vh.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else if (entry.type == HistoryEntry.TYPE_0)
		{
			// Both timing logs measure milliseconds since the start of this bind, bracketing the
			// text binding.
			Log.logToSinks("GlobalChatConversationAdapterDelegate", " getChatView: before emojis: ", System.currentTimeMillis() - startTime);
			vh.messageText.setText(convo.content);
			// A multiLine item is limited to one line, any other to two.
			if (convo.multiLine)
				vh.messageText.setMaxLines(1);
			else
				vh.messageText.setMaxLines(2);
			vh.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// The contact's display name is preferred; without a contact the entry's remote
			// display name is used.
			if (convo.contact != null)
				bindMessageText(vh.nameText, convo.contact.displayName, new Uri(entry.remoteUri));
			else
				bindMessageText(vh.nameText, entry.remoteDisplayName, new Uri(entry.remoteUri));
			Log.logToSinks("GlobalChatConversationAdapterDelegate", " getChatView: after emojis: ", System.currentTimeMillis() - startTime);
		}
		else if (entry.type == HistoryEntry.TYPE_11)
		{
			// Location rows show a fixed label instead of content, with the name resolved from the
			// remote URI and display name.
			vh.messageText.setText(getActivity().getString(R.string.chat_history_row_msg_location));
			vh.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			String displayName = getDisplayName(entry.remoteUri, entry.remoteDisplayName);
			bindMessageText(vh.nameText, displayName, new Uri(entry.remoteUri));
		}
		else if (entry.type == HistoryEntry.TYPE_13)
		{
			// Location request rows work the same way, with the incoming-request title as text.
			vh.messageText.setText(getActivity().getString(R.string.beamdialog_incoming_location_request_title));
			vh.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			String displayName = getDisplayName(entry.remoteUri, entry.remoteDisplayName);
			bindMessageText(vh.nameText, displayName, new Uri(entry.remoteUri));
		}
		else if (entry.type == HistoryEntry.TYPE_8)
		{
			Log.log("GlobalChatConversationAdapterDelegate", " getview: file paht is : " + entry.content);
			Log.log("GlobalChatConversationAdapterDelegate", " getview: isOutgoing = " + entry.outgoing);
			// extraFlags 5 or 6 count as an error and 1, 2, 3 or 7 as in progress; any other
			// value, for example 4, falls through to the completed wording.
			boolean isError = (entry.extraFlags == 5) || (entry.extraFlags == 6);
			boolean isProgress = (entry.extraFlags == 1) || (entry.extraFlags == 3) || (entry.extraFlags == 2) || (entry.extraFlags == 7);
			StringBuilder builder = new StringBuilder(50);
			// Order of precedence: pending wins over an error flag, an error over progress, and
			// progress over the completed text; each is then split by direction and by sticker or
			// file.
			if (entry.pending)
				builder.append(getActivity().getString(R.string.chat_history_blocked));
			else if (isError)
			{
				builder.append(UiCommons.getFileTransferErrorTitle(getActivity(), entry));
			}
			else if (isProgress)
			{
				if (entry.outgoing)
				{
					if (UiCommons.isStickerEntry(entry))
						builder.append(getActivity().getString(R.string.chat_history_outgoing_transfering_sticker));
					else
						builder.append(getActivity().getString(R.string.chat_history_outgoing_transfering));
				}
				else
				{
					if (UiCommons.isStickerEntry(entry))
						builder.append(getActivity().getString(R.string.chat_history_incoming_transfering_sticker));
					else
						builder.append(getActivity().getString(R.string.chat_history_incoming_transfering));
				}
			}
			else
			{
				if (entry.outgoing)
				{
					if (UiCommons.isStickerEntry(entry))
						builder.append(getActivity().getString(R.string.chat_history_outgoing_sticker));
					else
						builder.append(getActivity().getString(R.string.chat_history_outgoing));
				}
				else
				{
					if (UiCommons.isStickerEntry(entry))
						builder.append(getActivity().getString(R.string.chat_history_incoming_sticker));
					else
						builder.append(getActivity().getString(R.string.chat_history_incoming));
				}
			}
			// Sticker rows show only the status line; other files get a newline and the file name
			// taken from the content path, e.g. "status\nname".
			if (!UiCommons.isStickerEntry(entry))
			{
				builder.append('\n');
				String fileName = ActivityTracker.getFileName(entry.content);
				builder.append(fileName);
			}
			vh.messageText.setText(builder.toString());
			// Only file transfer rows get the paperclip drawable; every other branch clears the
			// compound drawables.
			vh.messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.imdn_paperclip, 0, 0, 0);
			vh.messageText.setMaxLines(2);
			String displayName = getDisplayName(entry.remoteUri, entry.remoteDisplayName);
			bindMessageText(vh.nameText, displayName, new Uri(entry.remoteUri));
		}
		// These final bindings run for every entry type, including ones no branch above matched.
		bindAvatar(convo.contact, buddy, vh, false);
		// Both the normalized URI and the raw remote URI string are passed to the click binding.
		bindClickListeners(convo.contact, vh, null, new Uri(entry.remoteUri).getNormalized(), entry.remoteUri);
		bindStyle(vh, convo);
		vh.dateText.setText(UiCommons.getHistoryEntryTime(getActivity(), entry));
	}
}
