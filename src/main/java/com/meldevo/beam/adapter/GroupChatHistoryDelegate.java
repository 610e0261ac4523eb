/*
 * Renders group-chat rows of a conversation history list in a RecyclerView. isSectionHeader picks
 * the positions this delegate binds, and onCreateViewHolder inflates a row layout chosen by
 * presence support. bindViewHolder fills the row from the item's GroupChatEntry, the latest
 * history entry, and the participant lists held by ConversationRowAdapter, then hands off to the
 * parent's bind helpers for composing state, avatar, clicks and style.
 */
package com.meldevo.beam.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.models.ChatHistoryListItem;
import com.meldevo.beam.models.ConversationItem;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;

public class GroupChatHistoryDelegate extends ConversationRowAdapter {
	
	public GroupChatHistoryDelegate(Activity activity, String hiddenUser) {
		super(activity, hiddenUser);
	}

	@Override
	public boolean isSectionHeader(@NonNull List<Object> itemList, int i) {
		// Both checks are needed: a position is claimed only when it holds a ConversationItem
		// whose isGroupChat flag is set.
		return itemList.get(i) instanceof ConversationItem && ((ConversationItem) itemList.get(i)).isGroupChat;
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// A null stack config falls back to the plain row layout, as does presence being off.
		return new ConversationViewHolder(inflater.inflate(BeamApp.getOblafenConfig()!=null &&
				BeamApp.getOblafenConfig().presenceEnabled ? R.layout.chat_history_row_with_presence :
				R.layout.chat_history_row, parent, false));
	}

	@Override
	public void bindViewHolder(@NonNull List<Object> itemList, int i,
							   @NonNull RecyclerView.ViewHolder viewHolder) {
		// The item at i is cast to ChatHistoryListItem, so another type at that position throws
		// ClassCastException.
		ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
		ChatHistoryListItem item = (ChatHistoryListItem) itemList.get(i);

		holder.avatarImage.setImageResource(R.drawable.avatar_b_group_default);
		holder.avatarImage.setVisibility(View.VISIBLE);
		final GroupChatEntry chatEntry = item.groupChatEntry;

		holder.contentView.setOnClickListener(new GroupChatClickListener(this, chatEntry));
		// Rows are recycled, so the views this method changes are reset first: compound drawables
		// are cleared, the texts are shown, the file text is hidden and the badge is removed.
		holder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		holder.messageText.setVisibility(View.VISIBLE);
		holder.dateText.setVisibility(View.VISIBLE);
		holder.nameText.setVisibility(View.VISIBLE);
		holder.groupFileText.setVisibility(View.INVISIBLE);
		holder.badgeIcon.setVisibility(View.GONE);

		Drawable avatarDrawable = getActivity().getResources().getDrawable(R.drawable.avatar_circle);
		// SRC_ATOP keeps the circle's shape and replaces its colour with the one UiCommons gives
		// for the subject.
		avatarDrawable.setColorFilter(
				UiCommons.getContactCircleColor(chatEntry.subject, getActivity()),
				PorterDuff.Mode.SRC_ATOP);
		holder.avatarCircle.setImageDrawable(avatarDrawable);

		String remote = getParticipantNames(chatEntry);

		// A null or empty participant string falls back to the localized group-chat name; remote
		// is only used when the subject is empty.
		if ((remote == null) || (remote.length() == 0)) {
			remote = getActivity().getString(R.string.chat_history_row_name_group_chat);
		}

		HistoryEntry recentEntry = null;
		// Without loaded history entries, recentEntry stays null and the icon and message text use
		// their no-entry cases.
		if (historyEntries != null) {
			recentEntry = historyEntries.get(chatEntry.sessionId);
		}

		holder.messageText.setMaxLines(2);

		if (!TextUtils.isEmpty(chatEntry.subject)) {
			holder.nameText.setText(ActivityTracker.formatText(getActivity(), chatEntry.subject));
		} else {
			try {
				StringBuilder builder = new StringBuilder();

				List<GroupChatParticipantEntry> participants = groupParticipants.get(chatEntry.sessionId);

				int count = participants == null ? 0 : participants.size();
				ArrayList<oblafen.Uri> uris = new ArrayList<oblafen.Uri>();
				for (int index = 0; index < count; index++) {
					GroupChatParticipantEntry entry = participants.get(index);
					uris.add(new oblafen.Uri(entry.uri));
				}

				bindMessageUris(holder.nameText, remote, uris);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String messageText = getHistoryText(recentEntry);
		BeamApp app = BeamApp.getInstance();
		// An errorCode of 10 on the recent entry selects the SMS icon; any other code, or no
		// entry, selects the RCS icon.
		if (app != null && app.messageTypeIconsEnabled) {
			if (recentEntry != null && recentEntry.errorCode == 10) {
				holder.msgTypeIcon.setImageResource(R.drawable.icon_sms_contacts);
			} else {
				holder.msgTypeIcon.setImageResource(R.drawable.icon_rcse_contacts);
			}
			holder.msgTypeIcon.setVisibility(View.VISIBLE);
		} else {
			holder.msgTypeIcon.setVisibility(View.GONE);
		}
		// Only TYPE_0 and TYPE_9 entries go through ActivityTracker.formatText; other types and a
		// missing entry show the text as is.
		if (recentEntry != null && (recentEntry.type == HistoryEntry.TYPE_0 || recentEntry.type == HistoryEntry.TYPE_9)) {
			holder.messageText.setText(ActivityTracker.formatText(getActivity(), messageText));
		} else {
			holder.messageText.setText(messageText);
		}
		Log.log("GlobalGroupChatConversationAdapterDelegate", " GenericHistoryRowAdapter: getGroupChatView: sessionId = ", chatEntry.sessionId, " isContaint =", composers.containsKey(chatEntry.sessionId));
		bindComposing(holder, chatEntry.sessionId);
		bindAvatar(null, null, holder, true);
		// This reads the name text back from the view, so it must run after the subject or
		// participant name has been bound.
		bindClickListeners(null, holder, chatEntry.sessionId, holder.nameText.getText().toString(), chatEntry.remoteNumber);
		bindStyle(holder, item);

		// extra2 "-1" hides the date; any other value is parsed as a long for formatTime. A null
		// value leaves the date view as set earlier in this method.
		if (chatEntry.extra2 != null) {
			if (chatEntry.extra2.equals("-1")) {
				holder.dateText.setVisibility(View.INVISIBLE);
			} else {
				holder.dateText.setVisibility(View.VISIBLE);
				holder.dateText.setText(UiCommons.formatTime(getActivity(), Long.valueOf(chatEntry.extra2).longValue()));
			}
		}

		// getOblafenConfig may return null here; the catch absorbs that along with any other
		// failure.
		try {
			if (BeamApp.getOblafenConfig().presenceEnabled && holder.presenceIcon != null) {
				// The presence icon is not shown for group chats.
				holder.presenceIcon.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
